/*
 * Page source for the current user's favorite list. The superclass decodes the "data" array into
 * MemberData, while this class only issues the request for the current page size and offset and
 * forwards the outcome.
 */
package kr.co.telrira.redss.app.data;

import android.content.Context;

import kr.co.telrira.redss.app.custom.JKNetworkPageData;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;

public class FriendPageData extends JKNetworkPageData<MemberData> {
	public FriendPageData() {
		super( MemberData.class, "data" );
	}
	
	@Override
	public KBONetwork_old requestData( Context context, boolean isFrontProgress, KBOHttpResponseHandler_old handler ) {
		KBONetwork_old network = null;
		// A blocking network, built with the context, is used when front progress is requested;
		// otherwise the call is non-blocking.
		if( isFrontProgress == true ) {
			network = KBONetwork_old.blockNetwork( context );
		} else {
			network = KBONetwork_old.nonBlockNetwork();
		}
		
		UserInformation info = UserInformation.getInstance();
		// Wraps the caller's handler so the result reaches it unchanged. The wrapper gets the same
		// isFrontProgress flag.
		network.getFavoriteList( info.getUserID(), getItemCountPerPage(), getOffset(), new KBOHttpResponseHandler_old( isFrontProgress ) {
			
			@Override
			public void onResult(int statusCode, Throwable throwable, boolean fail) {
				handler.requestCallResult(this, statusCode, throwable, fail);
			}
		});
		
		return network;
	}
}
