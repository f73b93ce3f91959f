/*
 * Runs one popup screen in four modes chosen by the WRITETYPE intent extra: a new fan-zone post
 * (0x5001, also the default), editing an existing post (0x5002), writing a comment (0x5003) and a
 * comment-edit mode (0x5004). onCreate wires the buttons and calls setUI, which sets titles and
 * visibility and, per mode, offers a stored draft or fetches the post to edit. Saving goes through
 * uploadPost, which checks the fields and builds a PostData or CommentData from the fields, the
 * intent extras and UserInformation. It sends the multipart request when a photo File is held and
 * the text-only request otherwise. Drafts live in one SharedPreferences file under two keys that
 * tempSave, tempDelete and loadContent share.
 */
package kr.co.telrira.redss.app.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.CommentData;
import kr.co.telrira.redss.app.data.PostData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.JKImageSelectHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.MARKETNetwork;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

public class FanZoneWritePopupActivity extends KBOActivity implements View.OnClickListener {

    /**
     * Post fetched from the server in edit mode; getPost replaces it with the parsed response and
     * loadPost fills the fields from it.
     */
    PostData data;
    ImageView photo_preview_iv;
    EditText title_et;
    EditText content_et;
    /**
     * Photo picked in this session; null when none was picked or after the photo delete button,
     * which makes uploadPost choose the text-only request.
     */
    File image;
    /**
     * Server index of the post being edited, read from the post_no extra in edit mode only.
     */
    String idx;
    PostData postData;
    String imagePath;
    CommentData commentData;
    ScrollView contents_area_sv;
    /**
     * Image URL of the post being edited, recorded by loadPost when the fetched post has one.
     */
    String imgUrl="";
    Intent intent;
    /**
     * Sent as the image-delete flag on edits; it flips to y once the photo delete button is tapped
     * and stays y for the rest of this screen.
     */
    String imgDel = "n";

    /**
     * Mode code; onCreate replaces it with the intent extra, which falls back to the new-post mode
     * 0x5001 when absent.
     */
    private int WRITETYPE = 0x5001;
    Bitmap bitmap;
    /**
     * Created on each photo-button tap, so onActivityResult handles picker results only while one
     * exists.
     */
    private JKImageSelectHelper mImageSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fanzone_write_popup);

        findViewById(R.id.popup_close_ib).setOnClickListener(this);
        findViewById(R.id.fanzon_photo).setOnClickListener(this);
        findViewById(R.id.fanzon_save).setOnClickListener(this);
        findViewById(R.id.fanzon_temp).setOnClickListener(this);
        findViewById(R.id.fanzon_photo_delete).setOnClickListener(this);
        contents_area_sv = (ScrollView) findViewById(R.id.fanzon_contents_area);
        photo_preview_iv = (ImageView) findViewById(R.id.fanzon_photo_preview);
        title_et = (EditText) findViewById(R.id.fanzon_write_title);
        content_et = (EditText) findViewById(R.id.fanzon_write_content);
				
        // setUI must run after the views are looked up, since it changes them and may start a
        // network fetch whose callback writes to the EditTexts.
        WRITETYPE = getIntent().getIntExtra("WRITETYPE", 0x5001);
        setUI(WRITETYPE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
			case R.id.fanzon_photo_delete:
				// Hides the preview and drops the picked file; in edit mode the y flag asks the
				// server to remove the stored image even though no new file is sent.
				findViewById(R.id.fanzon_photo_area).setVisibility(View.GONE);
				imgDel = "y";
				image = null;
				break;
            case R.id.fanzon_photo:
                mImageSelect = new JKImageSelectHelper(this, "사진선택", "send_picture.png");
                mImageSelect.showCommunityMenu();
                break;
            case R.id.fanzon_temp:
                // The toast is shown before the write; tempSave overwrites any earlier draft with
                // the current field text.
                Utils.toast(this, "글이 임시저장 되었습니다.");
                tempSave();
                break;
            case R.id.fanzon_save:
                uploadPost();
                break;
            case R.id.popup_close_ib: {
                isExit();
            }
            break;
            default: {

            }
            break;
        }


    }

    /**
     * Saves the draft of a new post (0x5001) whenever either field holds non-blank text. Upload
     * success clears both fields before finish() so this does not write the sent text back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(title_et.getText().toString().trim().length()==0 && content_et.getText().toString().trim().length()==0) {

        }else if(WRITETYPE==0x5001) {
            tempSave();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored unless a picker was opened from this screen and the user completed
        // it; onResult reports whether the helper handled the request.
        if (mImageSelect != null && resultCode == RESULT_OK) {
            if (mImageSelect.onResult(requestCode, resultCode, data)) {
                if (mImageSelect.getImg() != null) {
                    // The picked path is copied into a new File for the upload and decoded
                    // separately into a Bitmap for the preview.
                    image = new File(mImageSelect.getImg().getAbsolutePath());
                    bitmap = BitmapFactory.decodeFile(mImageSelect.getImg().getAbsolutePath());
                    photo_preview_iv.setImageBitmap(bitmap);
					findViewById(R.id.fanzon_photo_area).setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the now-visible photo area has been
                    // laid out; called directly, fullScroll would measure the old content height.
                    contents_area_sv.post(new Runnable() {

                        @Override
                        public void run() {
                            contents_area_sv.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        }



        super.onActivityResult(requestCode, resultCode, data);
    }

    public void uploadPost() {
        // New post: title and body must each hold non-whitespace text; the first empty one gets a
        // toast and nothing is sent.
        if (WRITETYPE == 0x5001) {
            if (title_et.getText().toString().trim().length() == 0) {
                Utils.toast(this, "제목을 입력해주세요.");
            } else if (content_et.getText().toString().trim().length() == 0) {
                Utils.toast(this, "내용을 입력해주세요.");
            } else {
                postData = new PostData();
                // The board code comes from the launching intent, and the nickname falls back to
                // the user ID when the stored nickname is empty.
                postData.setTeamcode(getIntent().getStringExtra("board_code"));

                postData.setUid(UserInformation.getInstance().getUserID());
                postData.setTitle(title_et.getText().toString());
                postData.setContent(content_et.getText().toString());
                if (UserInformation.getInstance().getNickName().length() == 0) {
                    postData.setNickname(UserInformation.getInstance().getUserID());
                } else {
                    postData.setNickname(UserInformation.getInstance().getNickName());
                }


                if (image != null) {
                    postData.setImg(image);
                    imagePath = image.getAbsolutePath();
                    // The extension keeps its dot: for a path ending in send_picture.png,
                    // lastIndexOf finds the last dot and substring yields .png. A path with no dot
                    // gives -1, and substring then throws StringIndexOutOfBoundsException.
                    postData.setExt(imagePath.substring(imagePath.lastIndexOf("."), imagePath.length()));
                    // With a photo the multipart writePost is used; on failure the error message
                    // is shown and the fields keep their text so the user can retry.
                    MARKETNetwork.blockRequest(this).writePost(postData, new KBOHttpResponseHandler() {
                        @Override
                        public void onResult(int statusCode, Throwable throwable, boolean fail) {
                            if (fail) {
                                Utils.noticeDialog(FanZoneWritePopupActivity.this, throwable.getMessage());
                            } else {
                                // Listeners on Changed_fanzone refresh their lists. The fields are
                                // cleared before finish so the onPause check finds them blank, and
                                // tempDelete blanks the stored draft.
                                JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_fanzone, null, null);
                                title_et.setText("");
                                content_et.setText("");
                                tempDelete();
                                finish();

                            }
                        }
                    });
                } else {
                    // Without a photo the text-only request is sent; its success path matches the
                    // photo branch.
                    MARKETNetwork.blockRequest(this).writePostText(postData, new KBOHttpResponseHandler() {
                        @Override
                        public void onResult(int statusCode, Throwable throwable, boolean fail) {
                            if (fail) {
                                Utils.noticeDialog(FanZoneWritePopupActivity.this, throwable.getMessage());
                            } else {
                                JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_fanzone, null, null);
                                title_et.setText("");
                                content_et.setText("");
                                tempDelete();
                                finish();

                            }
                        }
                    });

                }


            }
        } else if (WRITETYPE == 0x5002) {
            // Edit mode applies the same field checks, and the request also carries the post index
            // and the image-delete flag.
            if (title_et.getText().toString().trim().length() == 0) {
                Utils.toast(this, "제목을 입력해주세요.");
            } else if (content_et.getText().toString().trim().length() == 0) {
                Utils.toast(this, "내용을 입력해주세요.");
            } else {
                postData = new PostData();
                postData.setIdx(idx);
                postData.setImgdel(imgDel);
                postData.setTeamcode(getIntent().getStringExtra("board_code"));
                postData.setUid(UserInformation.getInstance().getUserID());
                postData.setTitle(title_et.getText().toString());
                postData.setContent(content_et.getText().toString());
                if (UserInformation.getInstance().getNickName().length() == 0) {
                    postData.setNickname(UserInformation.getInstance().getUserID());
                } else {
                    postData.setNickname(UserInformation.getInstance().getNickName());
                }


                // A new photo replaces the old one through the multipart call; an image shown only
                // by loadPost leaves image null, so the text-only call is used.
                if (image != null) {
                    postData.setImg(image);
                    imagePath = image.getAbsolutePath();
                    postData.setExt(imagePath.substring(imagePath.lastIndexOf("."), imagePath.length()));
                    MARKETNetwork.blockRequest(this).writePost(postData, new KBOHttpResponseHandler() {
                        @Override
                        public void onResult(int statusCode, Throwable throwable, boolean fail) {
                            if (fail) {
                                Utils.noticeDialog(FanZoneWritePopupActivity.this, throwable.getMessage());
                            } else {
                                JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_fanzone, null, null);
                                title_et.setText("");
                                content_et.setText("");

                                tempDelete();
                                finish();
                            }
                        }
                    });
                } else {
                    MARKETNetwork.blockRequest(this).writePostText(postData, new KBOHttpResponseHandler() {
                        @Override
                        public void onResult(int statusCode, Throwable throwable, boolean fail) {
                            if (fail) {
                                Utils.noticeDialog(FanZoneWritePopupActivity.this, throwable.getMessage());
                            } else {
                                JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_fanzone, null, null);
                                title_et.setText("");
                                content_et.setText("");

                                tempDelete();
                                finish();
                            }
                        }
                    });


                }


            }
        } else if (WRITETYPE == 0x5003) {
            // Comment: only the body is checked; the post index and sno come from intent extras,
            // and no title is sent.
            if (content_et.getText().toString().trim().length() == 0) {
                Utils.toast(this, "내용을 입력해주세요.");
            } else {
                commentData = new CommentData();
                commentData.setUid(UserInformation.getInstance().getUserID());
                commentData.setContent(content_et.getText().toString());
                commentData.setIdx(getIntent().getStringExtra("idx"));
                if (UserInformation.getInstance().getNickName().length() == 0) {
                    commentData.setNickname(UserInformation.getInstance().getUserID());
                } else {
                    commentData.setNickname(UserInformation.getInstance().getNickName());
                }

                commentData.setSno1(getIntent().getStringExtra("sno"));
                MARKETNetwork.blockRequest(this).addComment(commentData, new KBOHttpResponseHandler() {
                    @Override
                    public void onResult(int statusCode, Throwable throwable, boolean fail) {
                        if (fail) {
                            Utils.noticeDialog(FanZoneWritePopupActivity.this, throwable.getMessage());
                        } else {
                            // No draft handling in this mode; the screen closes right after the
                            // notification.
                            Utils.toast(FanZoneWritePopupActivity.this, "댓글이 등록되었습니다.");
                            JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_fanzone, null, null);
                            finish();
                        }
                    }
                });

            }

        } else if (WRITETYPE == 0x5004) {
            if (content_et.getText().toString().trim().length() == 0) {
                Utils.toast(this, "내용을 입력해주세요.");
            } else {

            }
        }
    }

    public void setUI(int WRITETYPE) {
        if (WRITETYPE == 0x5001) {
            // Only the new-post mode offers the stored draft, before any text is typed.
            loadContent();
            ((TextView) findViewById(R.id.popup_title_tv)).setText(getString(R.string.fanzone_post_write));
            findViewById(R.id.fanzon_write_title_area).setVisibility(View.VISIBLE);
            findViewById(R.id.fanzon_photo).setVisibility(View.VISIBLE);
            findViewById(R.id.fanzon_temp).setVisibility(View.VISIBLE);
        } else if (WRITETYPE == 0x5002) {
            ((TextView) findViewById(R.id.popup_title_tv)).setText(getString(R.string.fanzone_post_modify));
            findViewById(R.id.fanzon_write_title_area).setVisibility(View.VISIBLE);
            findViewById(R.id.fanzon_photo).setVisibility(View.VISIBLE);
            // The index must be set before getPost, which sends it to fetch the post.
            idx = getIntent().getStringExtra("post_no");
            getPost();
            ((TextView) findViewById(R.id.fanzon_save)).setText("확인");
        } else if (WRITETYPE == 0x5003) {
            ((TextView) findViewById(R.id.popup_title_tv)).setText(getString(R.string.fanzone_comment_write));
        } else if (WRITETYPE == 0x5004) {
            ((TextView) findViewById(R.id.popup_title_tv)).setText(getString(R.string.fanzone_comment_modify));
            ((TextView) findViewById(R.id.fanzon_save)).setText("확인");
        }

    }

    @Override
    public void onBackPressed() {
        // Back follows the same exit rules as the close button.
        isExit();
    }

    /**
     * In new-post mode, leaving always calls tempSave, even when both fields are blank, which
     * stores blank values; the toast appears only when something was typed. Other modes ask for
     * confirmation before discarding typed text and finish at once when both fields are blank.
     */
    public void isExit(){
        if(WRITETYPE==0x5001){
            if(content_et.getText().toString().trim().length()>0 || title_et.getText().toString().trim().length()>0 ){
                tempSave();
                Utils.toast(this, "글이 임시저장 되었습니다.");
                finish();
            }else{
                tempSave();
                finish();
            }
        }else if(WRITETYPE==0x5002){
            if(content_et.getText().toString().trim().length()>0 || title_et.getText().toString().trim().length()>0 ){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("게시물 수정을 취소 하시겠습니까?")
                        .setTitle("알림");
                builder.setNegativeButton("아니오", null);
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }else{
                finish();

            }
        }else{
            if(content_et.getText().toString().trim().length()>0 || title_et.getText().toString().trim().length()>0 ){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("작성을 취소 하시겠습니까?")
                        .setTitle("알림");
                builder.setNegativeButton("아니오", null);
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }else{
                finish();

            }
        }

    }

    public void tempSave() {
        // Both values go under the keys loadContent reads, and commit writes them before
        // returning.
        SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("temp_save_title", title_et.getText().toString());
        editor.putString("temp_save_content", content_et.getText().toString());
        editor.commit();
    }

    /**
     * The keys are blanked rather than removed, so loadContent's length check treats the draft as
     * absent.
     */
    public void tempDelete() {
        SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("temp_save_title", "");
        editor.putString("temp_save_content", "");
        editor.commit();
    }

    public void loadContent() {
        SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", MODE_PRIVATE);
        // Missing keys default to empty strings, so a device with no draft skips the dialog.
        String test1 = pref.getString("temp_save_title", "");
        String test2 = pref.getString("temp_save_content", "");


        if (test1.length() == 0 && test2.length() == 0) {

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("임시글을 불러오시겠습니까?")
                    .setTitle("알림");
            // Loading rereads the preferences instead of reusing the values read above.
            builder.setPositiveButton("불러오기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", MODE_PRIVATE);
                    title_et.setText(pref.getString("temp_save_title", ""));
                    content_et.setText(pref.getString("temp_save_content", ""));

                }
            });
            // Declining blanks the stored draft the same way tempDelete does and leaves the form
            // empty.
            builder.setNegativeButton("임시글 삭제", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("temp_save_title", "");
                    editor.putString("temp_save_content", "");
                    editor.commit();
                }
            });


            builder.create().show();


        }
    }

    public void getPost() {
        // postData is the request; on success data is replaced by the parsed response, so loadPost
        // sees the server's values.
        data = new PostData();
        postData = new PostData();
        postData.setIdx(idx);
        postData.setUid(UserInformation.getInstance().getUserID());
        postData.setBdloc(getIntent().getStringExtra("board_code"));
        // The request also carries the board code as Bdloc and the device ID.
        postData.setDeviceKey(Utils.Unique.getDeviceId(this));
        MARKETNetwork.blockRequest(this).getPost(postData, new KBOHttpResponseHandler() {
            @Override
            public void onResult(int statusCode, Throwable throwable, boolean fail) {
                if (fail) {
                    Utils.noticeDialog(FanZoneWritePopupActivity.this, throwable.getMessage());
                } else {

                    // This callback runs after setUI has returned, so loadPost overwrites whatever
                    // the fields hold at that moment.
                    data = PostData.parseData(getResult());
                    loadPost();
                }
            }
        });
    }

    public void loadPost() {
        title_et.setText(data.getTitle());
        content_et.setText(data.getContent());
        // A remote image is only previewed; image stays null unless the user picks a new photo.
        if(data.hasImgurl()){
            AUILHelper.displayFitWidth(data.getImgurl(),photo_preview_iv,AUILHelper.getDisplayOption(0,true,false));
            imgUrl = data.getImgurl();
            findViewById(R.id.fanzon_photo_area).setVisibility(View.VISIBLE);
        }

    }

}
