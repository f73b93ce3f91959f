package kr.co.telrira.redss.app;

import static org.junit.Assert.assertTrue;

import kr.co.telrira.redss.app.scene.MainActivity;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void launcherOpensHomeWithNewsAndGames() {
		MainActivity main = startApp();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("두산"));
		String shown = texts(main.getWindow().getDecorView());
		System.out.println(shown);
		assertTrue(shown, shown.contains("LG"));
	}
}
