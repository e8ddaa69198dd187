/*
 * Shows and edits the signed-in user's profile: name, email, phone number, login name, avatar and
 * any third-party login binding. The screen first fills from values cached in the
 * "globalVariablesp" shared preferences, then refreshes them with a background fetch started in
 * onCreate. The edit popups write the typed value into the shared userInfoModel and set EditMark
 * before starting an upload task. That task's result handler uses EditMark to decide which
 * preference key to save on success, or which model field to restore on failure. Avatar changes go
 * from camera or gallery, through a crop activity, to a Base64 string sent by the same upload
 * task. One loading dialog is shared by every task: the caller shows it and onPostExecute
 * dismisses it.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;

import www.ZKXT.istartracker.com.Logic.EditUserInfoDAL;
import www.ZKXT.istartracker.com.Logic.UnBindThirdPartyDAL;
import www.ZKXT.istartracker.com.Logic.UserInfoDAL;
import www.ZKXT.istartracker.com.Model.SetUserInfoModel;
import www.ZKXT.istartracker.com.Model.UserInfoModel;
import www.ZKXT.istartracker.com.Model.ValidateThirdModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.CircularImage;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class PersonalCenterActivity extends AppCompatActivity {
    /**
     * View references looked up once in getView; setView and the task callbacks rewrite the text
     * views later, so getView must run before any task can finish.
     */
    private ImageView BackImageView;
    private TextView TitleText;
    private RelativeLayout HeadImage_RelativeLayout;
    private CircularImage HeadImage_ImageView;
    private RelativeLayout UserName_RelativeLayout;
    private TextView UserName_TextView;
    private TextView LoginName_TextView;
    private RelativeLayout Email_RelativeLayout;
    private TextView Email_TextView;
    private RelativeLayout PhoneNumber_RelativeLayout;
    private TextView PhoneNumber_TextView;
    private RelativeLayout ChangePassword_RelativeLayout;
    private RelativeLayout Binding_RelativeLayout;
    private TextView Binding_TextView;
    private TextView BindingName_TextView;

    /**
     * Single loading dialog shared by the fetch, edit and unbind tasks: each launch site shows it
     * and the matching onPostExecute dismisses it.
     */
    private Dialog progressDialog;
    /**
     * Holds the most recently created edit popup; its Cancel and Confirm listeners dismiss through
     * this field, so they always act on the latest popup.
     */
    private PopupWindow DialogPopupWindow;
    private Context context;

    /**
     * Fetch task and its DAL; the DAL field is reassigned inside doInBackground, and onPostExecute
     * reads returnState from whatever instance that run created.
     */
    private AsyncTaskUserInfo asyncTaskUserInfo;
    private UserInfoDAL userInfoDAL;
    /**
     * Request parameters for the profile fetch, filled once in onCreate with the stored access
     * token and user id.
     */
    private SetUserInfoModel setUserInfoModel;

    private AsyncTaskUnBindThirdParty asyncTaskUnBindThirdParty;
    private UnBindThirdPartyDAL unBindThirdPartyDAL;
    /**
     * Unbind request built once in onCreate from the stored user id and third-party id and type; a
     * missing int key defaults to -1.
     */
    private ValidateThirdModel validateThirdModel;

    private AsyncTaskEditUserInfo asyncTaskEditUserInfo;
    private EditUserInfoDAL editUserInfoDAL;
    /**
     * Working copy of the profile: the dialogs write typed values into it, the edit task uploads
     * it whole, and a successful fetch replaces the object entirely.
     */
    private UserInfoModel userInfoModel;
    private FinalBitmap finalBitmap;//修改头像

    /**
     * Private preferences file used as the local cache of profile values; every successful save or
     * fetch writes back into it with commit().
     */
    private SharedPreferences globalVariablesp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, otherwise the window
        // framework rejects it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_center);
        // Static handle to the most recently created instance of this screen.
        instance=this;
        context = PersonalCenterActivity.this;
        globalVariablesp= PersonalCenterActivity.this.getSharedPreferences("globalVariablesp", Activity.MODE_PRIVATE);

        asyncTaskUserInfo=new AsyncTaskUserInfo();
        userInfoDAL=new UserInfoDAL();

        asyncTaskUnBindThirdParty = new AsyncTaskUnBindThirdParty();
        unBindThirdPartyDAL=new UnBindThirdPartyDAL();
        validateThirdModel = new ValidateThirdModel();
        validateThirdModel.UserID = globalVariablesp.getInt("FirstID",-1);
        validateThirdModel.ThirdID = globalVariablesp.getString("ThirdID","");
        validateThirdModel.ThirdType = globalVariablesp.getInt("ThirdType",-1);

        asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
        editUserInfoDAL = new EditUserInfoDAL();
        userInfoModel = new UserInfoModel();
        setUserInfoModel =new SetUserInfoModel();
        // The token and user id are read once here, so a token changed in preferences later does
        // not reach this screen's fetch request.
        setUserInfoModel.Token=globalVariablesp.getString("Access_Token","");
        setUserInfoModel.UserId=globalVariablesp.getInt("FirstID",-1);

        // getView has to come before the task launch because it creates progressDialog, which is
        // shown on the next lines, and the views that setView updates.
        getView();

        // A new AsyncTask is built because each instance can be executed only once; the instance
        // from the earlier line is replaced before it ever runs.
        asyncTaskUserInfo=new AsyncTaskUserInfo();
        // A new cached pool per launch runs the task on its own thread instead of AsyncTask's
        // default serial executor, so it does not wait behind other queued tasks.
        asyncTaskUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
        progressDialog.show();
    }

    private void getView(){
        // Cancelling the dialog with the back key cancels only the task currently stored in
        // asyncTaskEditUserInfo; a cancelled AsyncTask skips onPostExecute, so the dialog's own
        // cancel is what closes it.
        progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                asyncTaskEditUserInfo.cancel(true);
            }
        });
        //标题栏
        BackImageView = (ImageView) this.findViewById(R.id.main_title_button_left);
        BackImageView.setImageResource(R.mipmap.title_return);
        BackImageView.setVisibility(View.VISIBLE);
        BackImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TitleText = (TextView) this.findViewById(R.id.main_title_textview_left);
        TitleText.setVisibility(View.VISIBLE);
        TitleText.setText(context.getResources().getString(R.string.PersonalCenter_Title));

        //不可点击
        HeadImage_RelativeLayout = (RelativeLayout) this.findViewById(R.id.HeadImage_RelativeLayout);
        HeadImage_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Loader for the avatar; the default head image is shown both while loading and when the
        // stored URI cannot be loaded.
        finalBitmap = FinalBitmap.create(context);
        finalBitmap.configLoadingImage(R.mipmap.app_defult_headimage);
        finalBitmap.configLoadfailImage(R.mipmap.app_defult_headimage);
        HeadImage_ImageView = (CircularImage) this.findViewById(R.id.HeadImage_ImageView);
        finalBitmap.display(HeadImage_ImageView, globalVariablesp.getString("UserHeadImage",""));

        UserName_RelativeLayout = (RelativeLayout) this.findViewById(R.id.UserName_RelativeLayout);
        UserName_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialogPopupWindow("UserName",context.getResources().getString(R.string.PersonalCenter_UserName));
            }
        });
        UserName_TextView = (TextView) this.findViewById(R.id.UserName_TextView);
        UserName_TextView.setText(globalVariablesp.getString("UserName",""));
        // The model is seeded from the cache so the edit dialogs have current values even before
        // the fetch returns; the fetch later replaces the whole object.
        userInfoModel.Username = globalVariablesp.getString("UserName","");

        LoginName_TextView = (TextView) this.findViewById(R.id.LoginName_TextView);
        LoginName_TextView.setText(globalVariablesp.getString("LoginName",""));

        Email_RelativeLayout = (RelativeLayout) this.findViewById(R.id.Email_RelativeLayout);
        Email_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialogPopupWindow("Email",context.getResources().getString(R.string.PersonalCenter_Email));
            }
        });
        Email_TextView = (TextView) this.findViewById(R.id.Email_TextView);
        Email_TextView.setText(globalVariablesp.getString("UserEmail",""));
        userInfoModel.Email = globalVariablesp.getString("UserEmail","");

        PhoneNumber_RelativeLayout = (RelativeLayout) this.findViewById(R.id.PhoneNumber_RelativeLayout);
        PhoneNumber_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialogPopupWindow("PhoneNumber",context.getResources().getString(R.string.PersonalCenter_PhoneNumber));
            }
        });
        PhoneNumber_TextView = (TextView) this.findViewById(R.id.PhoneNumber_TextView);

        ChangePassword_RelativeLayout = (RelativeLayout) this.findViewById(R.id.ChangePassword_RelativeLayout);
        ChangePassword_RelativeLayout.setOnClickListener(CPOnClickListener);

        Binding_RelativeLayout = (RelativeLayout) this.findViewById(R.id.Binding_RelativeLayout);
        Binding_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the popup in Binding mode: no edit field is made visible, and Confirm
                // starts the unbind task.
                showDialogPopupWindow("Binding",context.getResources().getString(R.string.PersonalCenter_Unbind_Tips));
            }
        });

        Binding_TextView = (TextView) this.findViewById(R.id.Binding_TextView);
        BindingName_TextView = (TextView) this.findViewById(R.id.BindingName_TextView);
        BindingName_TextView.setText(globalVariablesp.getString("ThirdName",""));

        // ThirdType -1, also the default when the key is missing, means no third-party binding, so
        // the row is hidden. For 1, 2 or 3 the matching label is shown; any other value keeps the
        // layout's own text.
        if(globalVariablesp.getInt("ThirdType",-1) !=-1){
            switch (globalVariablesp.getInt("ThirdType",-1)){
                case 1:
                    Binding_TextView.setText(getResources().getString(R.string.PersonalCenter_Unbind_QQ));//QQ
                    break;

                case 2:
                    Binding_TextView.setText(getResources().getString(R.string.PersonalCenter_Unbind_WeiXin));//微信
                    break;

                case 3:
                    Binding_TextView.setText(getResources().getString(R.string.PersonalCenter_Unbind_Sina));//微博
                    break;
            }
        } else{
            Binding_RelativeLayout.setVisibility(RelativeLayout.GONE);
        }
    }

    /**
     * Declared as a field, so it is created during construction, but it reads context only on
     * click, after onCreate has set it.
     */
    public final View.OnClickListener CPOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(context, ChangePasswordActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Assigned in onCreate and overwritten by each new instance.
     */
    public static PersonalCenterActivity instance;

    /**
     * Refreshes the views from userInfoModel. An empty Avatar means the fetch has finished or an
     * upload was rolled back, so the cached URI from preferences is shown. A non-empty Avatar
     * holds the just-uploaded Base64 data, so both caches are cleared and imageUri is loaded
     * fresh.
     */
    public void setView() {
        try {
            // Any exception in the avatar step, for example a null Avatar or a null imageUri, is
            // swallowed here so the text fields below are still refreshed.
            if (userInfoModel.Avatar.equals("")){
                finalBitmap.display(HeadImage_ImageView, globalVariablesp.getString("UserHeadImage",""));
            } else {
                finalBitmap.clearCache();
                finalBitmap.clearDiskCache();
                finalBitmap.display(HeadImage_ImageView, imageUri.toString());
            }
        }catch(Exception ex){
        }
        UserName_TextView.setText(userInfoModel.Username);
        Email_TextView.setText(userInfoModel.Email);
        // The phone number comes only from the model, because no phone value is kept in
        // preferences.
        PhoneNumber_TextView.setText(userInfoModel.CellPhone);
        LoginName_TextView.setText(userInfoModel.LoginName);
    }

    /**
     * AlertDialog form of the edit dialog; mark picks the field to show ("UserName", "Email",
     * "PhoneNumber") or the unbind confirmation ("Binding").
     */
    private void showDialog(String mark, String title) {
        final AlertDialog alertDialog = new AlertDialog.Builder(PersonalCenterActivity.this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_info, null);
        TextView DialogTitle_TextView = (TextView) dialogView.findViewById(R.id.DialogTitle_TextView);
        DialogTitle_TextView.setVisibility(TextView.VISIBLE);
        DialogTitle_TextView.setText(title);

        final EditText Dialog_UserName_EditText = (EditText) dialogView.findViewById(R.id.Dialog_UserName_EditText);
        final EditText Dialog_Email_EditText = (EditText) dialogView.findViewById(R.id.Dialog_Email_EditText);
        final EditText Dialog_PhoneNumber_EditText = (EditText) dialogView.findViewById(R.id.Dialog_PhoneNumber_EditText);
        // Only the EditText that matches mark is made visible and prefilled from the model; the
        // other two keep the layout's visibility.
        if (mark.equals("UserName")) {
            Dialog_UserName_EditText.setVisibility(EditText.VISIBLE);
            Dialog_UserName_EditText.setText(userInfoModel.Username);
        } else if (mark.equals("Email")) {
            Dialog_Email_EditText.setVisibility(EditText.VISIBLE);
            Dialog_Email_EditText.setText(userInfoModel.Email);
        } else if (mark.equals("PhoneNumber")) {
            Dialog_PhoneNumber_EditText.setVisibility(EditText.VISIBLE);
            Dialog_PhoneNumber_EditText.setText(userInfoModel.CellPhone);
        } else if (mark.equals("Binding")) {
        }

        TextView Cancel_TextView = (TextView) dialogView.findViewById(R.id.Cancel_TextView);
        TextView Confirm_TextView = (TextView) dialogView.findViewById(R.id.Confirm_TextView);
        Cancel_TextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Confirm_TextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This form closes the dialog before validating, so an invalid email or an empty
                // phone number only shows a toast and the dialog is gone.
                alertDialog.dismiss();
                if (mark.equals("UserName")) {
                    // EditMark is set before the task starts because onPostExecute reads it to
                    // choose which preference key to save or which field to restore.
                    EditMark = "UserName";
                    userInfoModel.Username = Dialog_UserName_EditText.getText().toString();
                    asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
                    asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
                    progressDialog.show();
                } else if (mark.equals("Email")) {
                    EditMark = "Email";
                    // The email is validated with isEmail before it enters the model, so a
                    // rejected value never reaches the upload.
                    if (isEmail(Dialog_Email_EditText.getText().toString())) {
                        userInfoModel.Email = Dialog_Email_EditText.getText().toString();
                        asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
                        asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
                        progressDialog.show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.app_EmailError_Tips), Toast.LENGTH_SHORT).show();
                    }
                } else if (mark.equals("PhoneNumber")) {
                    EditMark = "PhoneNumber";
                    // The only check on the phone number is that it is non-empty; any other text
                    // is sent as typed.
                    if (!Dialog_PhoneNumber_EditText.getText().toString().equals("")) {
                        userInfoModel.CellPhone = Dialog_PhoneNumber_EditText.getText().toString();
                        asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
                        asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
                        progressDialog.show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.PersonalCenter_PhoneNumber_EnterTips), Toast.LENGTH_SHORT).show();
                    }
                } else if (mark.equals("Binding")) {
                    asyncTaskUnBindThirdParty = new AsyncTaskUnBindThirdParty();
                    asyncTaskUnBindThirdParty.executeOnExecutor(Executors.newCachedThreadPool());
                    progressDialog.show();
                }
            }
        });
        alertDialog.show();
        // The custom view is set after show(), once the dialog's window exists, and it replaces
        // the builder's default content.
        alertDialog.getWindow().setContentView(dialogView);
    }

    /**
     * Full-screen PopupWindow form of the same edit flow. Unlike showDialog, it dismisses only
     * after validation passes, so an invalid email or an empty phone number leaves the popup open
     * with a toast.
     */
    public void showDialogPopupWindow(String mark,String title) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = mLayoutInflater.inflate(R.layout.dialog_info, null);
        TextView DialogTitle_TextView = (TextView) dialogView.findViewById(R.id.DialogTitle_TextView);
        DialogTitle_TextView.setText(title);

        final EditText Dialog_UserName_EditText = (EditText) dialogView.findViewById(R.id.Dialog_UserName_EditText);
        final EditText Dialog_Email_EditText = (EditText) dialogView.findViewById(R.id.Dialog_Email_EditText);
        final EditText Dialog_PhoneNumber_EditText = (EditText) dialogView.findViewById(R.id.Dialog_PhoneNumber_EditText);
        if (mark.equals("UserName")) {
            Dialog_UserName_EditText.setVisibility(EditText.VISIBLE);
            Dialog_UserName_EditText.setText(userInfoModel.Username);
        } else if (mark.equals("Email")) {
            Dialog_Email_EditText.setVisibility(EditText.VISIBLE);
            Dialog_Email_EditText.setText(userInfoModel.Email);
        } else if (mark.equals("PhoneNumber")) {
            Dialog_PhoneNumber_EditText.setVisibility(EditText.VISIBLE);
            Dialog_PhoneNumber_EditText.setText(userInfoModel.CellPhone);
        } else if (mark.equals("Binding")) {
        }

        TextView Cancel_TextView = (TextView) dialogView.findViewById(R.id.Cancel_TextView);
        TextView Confirm_TextView = (TextView) dialogView.findViewById(R.id.Confirm_TextView);
        Cancel_TextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogPopupWindow.dismiss();
            }
        });
        Confirm_TextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Username is accepted as typed, including an empty string, and is uploaded right
                // away.
                if (mark.equals("UserName")) {
                    EditMark = "UserName";
                    userInfoModel.Username = Dialog_UserName_EditText.getText().toString();
                    asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
                    asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
                    progressDialog.show();
                    DialogPopupWindow.dismiss();
                } else if (mark.equals("Email")) {
                    EditMark = "Email";
                    if (isEmail(Dialog_Email_EditText.getText().toString())) {
                        userInfoModel.Email = Dialog_Email_EditText.getText().toString();
                        asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
                        asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
                        progressDialog.show();
                        DialogPopupWindow.dismiss();
                    } else {
                        Toast.makeText(context, context.getString(R.string.app_EmailError_Tips), Toast.LENGTH_SHORT).show();
                    }
                } else if (mark.equals("PhoneNumber")) {
                    EditMark = "PhoneNumber";
                    if (!Dialog_PhoneNumber_EditText.getText().toString().equals("")) {
                        userInfoModel.CellPhone = Dialog_PhoneNumber_EditText.getText().toString();
                        asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
                        asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
                        progressDialog.show();
                        DialogPopupWindow.dismiss();
                    } else {
                        Toast.makeText(context, context.getString(R.string.PersonalCenter_PhoneNumber_EnterTips), Toast.LENGTH_SHORT).show();
                    }
                } else if (mark.equals("Binding")) {
                    // Unbinding sends validateThirdModel as built in onCreate; on success the
                    // task's handler finishes this screen and opens the login screen.
                    asyncTaskUnBindThirdParty = new AsyncTaskUnBindThirdParty();
                    asyncTaskUnBindThirdParty.executeOnExecutor(Executors.newCachedThreadPool());
                    progressDialog.show();
                    DialogPopupWindow.dismiss();
                }
            }
        });
        // Built after the listeners are attached; the listeners reach the popup through the field,
        // which is set here before any click can occur.
        DialogPopupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        DialogPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        DialogPopupWindow.setFocusable(true);
        DialogPopupWindow.setTouchable(true);
        // The background drawable together with outside-touchable lets a tap outside the popup's
        // content dismiss it.
        DialogPopupWindow.setOutsideTouchable(true);
        //设置当PopupWindow弹出后输入法的弹出方式
        DialogPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each setSoftInputMode call replaces the previous value, so ADJUST_RESIZE is the mode in
        // effect.
        DialogPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        DialogPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        DialogPopupWindow.update();
    }

    public boolean isEmail(String strEmail) {
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$");
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

//修改头像预留
//设置头像弹出框（从相册和拍照选择）（自定义窗口PopupWindow）
    private PopupWindow SelectPicturePopupWindow;

    /**
     * Bottom sheet with three choices for a new avatar; both picker buttons start an activity for
     * a result handled in onActivityResult and then close the sheet.
     */
    public void SettingPopupWindow() {
        // 利用layoutInflater获得View
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.select_picture_popview, null, true);
        RelativeLayout rl_sel_pic = (RelativeLayout) view.findViewById(R.id.rl_sel_pic);//最外layout
        Button Photograph_Button = (Button) view.findViewById(R.id.Photograph_Button);//按钮：拍照
        Button SelectImage_Button = (Button) view.findViewById(R.id.SelectImage_Button);//按钮：选取本地
        Button Cancel_Button = (Button) view.findViewById(R.id.Cancel_Button);//按钮： 取消

        Photograph_Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ImageName starts with "/" so onActivityResult can append it straight to the
                // external storage path. The timestamp has one-second resolution, so two shots in
                // the same second share a file name.
                ImageName = "/" + getStringToday() + ".jpg";
                // imageUri is the target file passed as EXTRA_OUTPUT, so the camera writes the
                // full-size photo there instead of returning it in the result intent.
                imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ImageName));
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, PHOTOHRAPH);
                SelectPicturePopupWindow.dismiss();
            }
        });

        SelectImage_Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTOZOOM);
                SelectPicturePopupWindow.dismiss();
            }
        });

        Cancel_Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectPicturePopupWindow.dismiss();
            }
        });

        SelectPicturePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        SelectPicturePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        SelectPicturePopupWindow.setFocusable(true);
        SelectPicturePopupWindow.setTouchable(true);
        SelectPicturePopupWindow.setOutsideTouchable(true);
        // TitleText only provides the window token; Gravity.BOTTOM places the sheet at the bottom
        // of the screen.
        SelectPicturePopupWindow.showAtLocation(TitleText, Gravity.BOTTOM, 0, 0);
        SelectPicturePopupWindow.update();

    }

    //时间格式的字符串
    public static String getStringToday() {
        Date date = new Date();
        // Produces a 14-digit local timestamp in year, month, day, hour, minute, second order,
        // used as the photo file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }

//回调代码
    /*用来标识请求照相功能的activity*/
    public static final int PHOTOHRAPH = 1;
    /*用来标识请求gallery的activity*/
    public static final int PHOTOZOOM = 2;
    /* 用来标识结果 */
    public static final int PHOTORESOULT = 3;
    /**
     * MIME type shared by the gallery pick and the crop request.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Equals Activity.RESULT_CANCELED (0), so a cancelled camera, gallery or crop activity ends
     * onActivityResult early.
     */
    public static final int NONE = 0;
    /**
     * Set by the camera button to the photo file, or by a gallery pick to the file path or content
     * URI. After a successful avatar upload it is saved to UserHeadImage and displayed by setView.
     */
    private Uri imageUri;
    private String ImageBase64String="";
    /**
     * Which field the most recent edit task concerns: "UserName", "Email", "PhoneNumber" or
     * "HeadImage". It is shared by all runs, so the last value set wins.
     */
    private String EditMark= "";
    private String ImageName="";

    /**
     * Runs in three steps: the camera result starts a crop of the saved file, a gallery result
     * records the path and starts a crop, and the crop result is encoded and uploaded. Each step
     * re-enters here with a different request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode == NONE) {
            return;
        }

        // 拍照
        if (requestCode == PHOTOHRAPH) {
            // This runs before the null-intent check because a camera given EXTRA_OUTPUT may
            // return no intent. The path is the storage directory string plus "/name.jpg", the
            // same file written by the camera.
            startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + ImageName)));// 用户点击了从照相机获取
        }

        // Gallery and crop results need the intent, for its data URI and its extras, so without
        // one there is nothing more to do.
        if (intent == null) {
            return;
        }

        if (requestCode == PHOTOZOOM) {
            // 从相册返回的数据
            // 更具URI得到相册的数据
            Uri uri = intent.getData();

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Asks the media provider for the DATA column of the picked item; the cursor is moved
            // to its first row before reading.
            Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // For gallery picks, imageUri holds the file path from the DATA column, or the content
            // URI when the provider gives no path. That string is what gets written to
            // UserHeadImage after a successful upload.
            String path = cursor.getString(column_index);
            imageUri = path != null ? Uri.parse(path) : uri;

            // The crop works on the content URI from the gallery, not on the resolved path stored
            // in imageUri.
            startPhotoZoom(intent.getData());
        }

        // 裁剪返回处理
        if (requestCode == PHOTORESOULT) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Because the crop was asked to return data, the cropped bitmap of at most 100x100
                // arrives in the "data" extra rather than in a file.
                Bitmap head = extras.getParcelable("data");
                ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
                head.compress(Bitmap.CompressFormat.JPEG, 75, outputstream);
                ByteArrayInputStream inputstream = new ByteArrayInputStream(outputstream.toByteArray());
                // The string that is uploaded comes from bitmaptoString, which encodes the bitmap
                // as PNG and then Base64.
                ImageBase64String=bitmaptoString(head, 80);
                userInfoModel.Avatar=ImageBase64String;

                // Marks this upload as an avatar change; on success the handler stores imageUri,
                // and on failure it clears Avatar so setView falls back to the cached image.
                EditMark="HeadImage";
                asyncTaskEditUserInfo = new AsyncTaskEditUserInfo();
                asyncTaskEditUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
                progressDialog.show();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Launches the crop activity for a square 1:1 selection scaled to 100x100; its result comes
     * back under PHOTORESOULT and is handled in onActivityResult.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        // return-data asks for the cropped bitmap inside the result intent, which is what the
        // PHOTORESOULT branch reads from its extras.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality argument, and a value such as 80
     * changes nothing. Base64.DEFAULT wraps its output into lines with newline characters.
     */
    public String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, byteArrayOutputStream);
        byte[] bitmapByte = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(bitmapByte, Base64.DEFAULT);
    }

    /**
     * Only hands off to the framework; nothing on this screen is refreshed on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

//解除绑定
    class AsyncTaskUnBindThirdParty extends AsyncTask<String, Integer, String> {
        /**
         * Runs off the UI thread with a fresh DAL and returns its raw result string, which
         * onPostExecute compares against "NetworkError".
         */
        @Override
        protected String doInBackground(String... params) {//第一个执行方法
            unBindThirdPartyDAL=new UnBindThirdPartyDAL();
            return unBindThirdPartyDAL.UnBindThirdParty(validateThirdModel);
        }

        @Override
        protected void onPostExecute(String result) {//第二个执行方法,onPostExecute()回调方法里的result的值就是doInBackground()方法的返回值
            // A "NetworkError" result only shows a toast; any other string is judged by the DAL's
            // returnState.
            if(result.equals("NetworkError")) {
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }else {
                // On State_0, ThirdType is reset to -1 with a synchronous commit, so any screen
                // that reads it next sees no binding. This screen then closes and the login screen
                // opens.
                if (unBindThirdPartyDAL.returnState() == Constant.State_0) {
                    //解绑成功！
                    globalVariablesp.edit()
                            .putInt("ThirdType",-1)
                            .commit();

                    finish();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    //解绑失败！
                    Toast.makeText(context, context.getResources().getString(R.string.PersonalCenter_Unbind_Failure), Toast.LENGTH_SHORT).show();
                }
            }
            // Runs on every path, closing the loading dialog shown when the task was launched.
            progressDialog.dismiss();
        }
    }

//提交信息
    class AsyncTaskEditUserInfo extends AsyncTask<String, Integer, String> {
        /**
         * Uploads the whole userInfoModel as it stands: the edited field plus the others,
         * including Avatar, which is either the Base64 avatar or empty.
         */
        @Override
        protected String doInBackground(String... params) {//第一个执行方法
            editUserInfoDAL=new EditUserInfoDAL();
            return editUserInfoDAL.EditUserInfo(userInfoModel);
        }

        @Override
        protected void onPostExecute(String result) {//第二个执行方法,onPostExecute()回调方法里的result的值就是doInBackground()方法的返回值
            // The same NetworkError check as the other tasks; the model keeps the typed value
            // because no rollback runs on this path.
            if(result.equals("NetworkError")) {
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }else {
                // On success only the edited field is saved to preferences. A phone edit saves
                // nothing there, and the new number lives only in the model.
                if (editUserInfoDAL.returnState() == Constant.State_0) {
                    //修改成功！
                    Toast.makeText(context, context.getResources().getString(R.string.PersonalCenter_SaveSucces), Toast.LENGTH_SHORT).show();
                    // For an avatar, the local imageUri string is stored rather than a server URL,
                    // and that string is what later screens load from UserHeadImage.
                    if(EditMark.equals("HeadImage")){
                        globalVariablesp.edit()
                                .putString("UserHeadImage",imageUri.toString())
                                .commit();
                    }
                    else if(EditMark.equals("UserName")){
                        globalVariablesp.edit()
                                .putString("UserName",userInfoModel.Username)
                                .commit();
                    }
                    else if(EditMark.equals("Email")){
                        globalVariablesp.edit()
                                .putString("UserEmail",userInfoModel.Email)
                                .commit();
                    }
                    else if(EditMark.equals("PhoneNumber")){

                    }

                    // Avatar is still non-empty after an avatar upload, so setView clears the
                    // image caches and shows imageUri.
                    setView();
                } else if(editUserInfoDAL.returnState()==Constant.State_3800){
                    Toast.makeText(context, context.getResources().getString(R.string.app_State_3800), Toast.LENGTH_SHORT).show();
                    // The failed value is rolled back from preferences; for an avatar, clearing
                    // Avatar makes the next setView show the cached image. A phone edit has no
                    // branch here, so the typed number stays in the model.
                    if(EditMark.equals("HeadImage")){
                        userInfoModel.Avatar="";
                    }
                    else if(EditMark.equals("UserName")){
                        userInfoModel.Username=globalVariablesp.getString("UserName","");
                    }
                    else if(EditMark.equals("Email")){
                        userInfoModel.Email=globalVariablesp.getString("UserEmail","");
                    }
                }
                else {
                    //修改失败！
                    Toast.makeText(context, context.getResources().getString(R.string.PersonalCenter_SaveFailure), Toast.LENGTH_SHORT).show();
                    if(EditMark.equals("HeadImage")){
                        userInfoModel.Avatar="";
                    }
                    else if(EditMark.equals("UserName")){
                        userInfoModel.Username=globalVariablesp.getString("UserName","");
                    }
                    else if(EditMark.equals("Email")){
                        userInfoModel.Email=globalVariablesp.getString("UserEmail","");
                    }
                }
            }
            // Dismissed on every outcome, matching the show() at each launch site.
            progressDialog.dismiss();
        }
    }

//获取信息
    class AsyncTaskUserInfo extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {//第一个执行方法
            // Fetches the profile with the token and user id from setUserInfoModel; a fresh DAL
            // per run holds the response that onPostExecute reads back.
            userInfoDAL=new UserInfoDAL();
            return userInfoDAL.UserInfo(setUserInfoModel);
        }

        @Override
        protected void onPostExecute(String result) {//第二个执行方法,onPostExecute()回调方法里的result的值就是doInBackground()方法的返回值
            if(result.equals("NetworkError")) {
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }else {
                if (userInfoDAL.returnState() == Constant.State_0) {
                    //获取成功！
                    userInfoModel = userInfoDAL.returnUserInfoReturnModel().UserInfo;

                    // Caches the server's avatar URL, name and login name; email is not written
                    // here, so UserEmail keeps its earlier value.
                    globalVariablesp.edit()
                            .putString("UserHeadImage", userInfoModel.Avatar)
                            .putString("UserName", userInfoModel.Username)
                            .putString("LoginName", userInfoModel.LoginName)
                            .commit();
                    // Avatar is cleared after caching so setView takes its empty branch and loads
                    // the URL just saved, not imageUri.
                    userInfoModel.Avatar="";
                    setView();
                } else {
                    //获取失败！
                    Toast.makeText(context, context.getResources().getString(R.string.PersonalCenter_GetFailure), Toast.LENGTH_SHORT).show();
                }
            }
            // Closes the dialog shown in onCreate on success, failure and network error alike.
            progressDialog.dismiss();
        }
    }
}
