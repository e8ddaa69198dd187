/*
 * Shows one tracked device's details, lets the user edit its name, car number, contact and phone,
 * and saves those edits. The device id and access token come from the "globalVariablesp" shared
 * preferences, and both requests run as background tasks whose results update the views on the UI
 * thread. An optional avatar takes a separate path: a popup offers camera or gallery, the chosen
 * image goes through the system crop screen, and the cropped bitmap is kept as a Base64 string
 * until the next save sends it. getView must run before any task starts, because the task
 * callbacks use the dialog and views it binds.
 */
package www.ZKXT.istartracker.com.Activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalBitmap;

import www.ZKXT.istartracker.com.Logic.EditDeviceDAL;
import www.ZKXT.istartracker.com.Logic.GetDeviceInfoDAL;
import www.ZKXT.istartracker.com.Model.GetDeviceInfoReturnModel;
import www.ZKXT.istartracker.com.Model.SetDeviceInfoModel;
import www.ZKXT.istartracker.com.Model.SetEditDeviceModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class DeviceDetailsActivity extends AppCompatActivity {

    /**
     * The activity itself, used by listeners and tasks for toasts, resources and starting other
     * screens.
     */
    private Context context;
    /**
     * Created in getView, shown once the load task starts and dismissed by that task's
     * onPostExecute; cancelling it cancels the load.
     */
    private Dialog progressDialog;
    /**
     * Supplies DeviceID and Access_Token to both requests, and receives the AlarmListFromMark flag
     * before the alarm list opens.
     */
    private SharedPreferences globalVariablesp;
    /**
     * Set up with the default head image for both the loading and failed states; setView clears
     * its disk cache on every successful load.
     */
    private FinalBitmap finalBitmap;



    /**
     * Request for the load, filled once in onCreate and reused by the background task.
     */
    private SetDeviceInfoModel setDeviceInfoModel;
    private GetDeviceInfoDAL getDeviceInfoDAL;
    private AsyncGetDeviceInfoDAL asyncGetDeviceInfoDAL;
    /**
     * Replaced by the DAL's model only when the load succeeds; setView reads its Item.
     */
    private GetDeviceInfoReturnModel getDeviceInfoReturnModel;

    /**
     * Rebuilt from the current field text on every tap of the tick button.
     */
    private SetEditDeviceModel setEditDeviceModel;
    private EditDeviceDAL editDeviceDAL;
    private AsyncEditDeviceDAL asyncEditDeviceDAL;


    private LinearLayout Tracking_LinearLayout,History_LinearLayout,
                        Fence_LinearLayout,Alarm_LinearLayout,Setting_LinearLayout;
    private ImageView main_title_button_left, main_title_button_Right;
    private TextView main_title_textview_left;

    private TextView Devicedetails_CarNo,Devicedetails_Time,Devicedetails_Status,
            Imei_MyTextViw,Model_MyTextViw,StartData_MyTextViw,EndData_MyTextViw;

    private EditText DeviceName_EditText,CarNumber_EditText,Linkman_EditText,Phone_EditText;
    private PopupWindow SelectPicturePopupWindow;
    /**
     * Request codes for onActivityResult; NONE is compared with resultCode, where 0 is
     * Activity.RESULT_CANCELED.
     */
    public final static int NONE = 0;
    public final static int PHOTOHRAPH = 1;/*拍照*/
    public final static int PHOTOZOOM = 2; /*缩放*/
    public final static int PHOTORESOULT = 3;/*结果*/
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Points at the file the camera is told to write, or at the path of a gallery pick.
     */
    private Uri imageUri;
    /**
     * ImageBase64String stays empty until a crop returns, and every save sends it as Avatar, so a
     * save with no new picture sends an empty string; ImageName has the form "/" plus a 14-digit
     * timestamp plus ".jpg".
     */
    private String ImageBase64String = "", ImageName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_details);

        context = this;

        globalVariablesp = getSharedPreferences("globalVariablesp", MODE_PRIVATE);

        setDeviceInfoModel = new SetDeviceInfoModel();
        // A missing DeviceID gives 0 and a missing token gives an empty string; the request is
        // still sent.
        setDeviceInfoModel.DeviceId = globalVariablesp.getInt("DeviceID",0);
        setDeviceInfoModel.Token = globalVariablesp.getString("Access_Token", "");
        getDeviceInfoDAL = new GetDeviceInfoDAL();
        asyncGetDeviceInfoDAL = new AsyncGetDeviceInfoDAL();
        getDeviceInfoReturnModel = new GetDeviceInfoReturnModel();

        setEditDeviceModel = new SetEditDeviceModel();
        editDeviceDAL = new EditDeviceDAL();
        asyncEditDeviceDAL = new AsyncEditDeviceDAL();

        // Any exception from configuring the placeholder images is ignored, and the loader keeps
        // its default images.
        finalBitmap = FinalBitmap.create(context);
        try {
            finalBitmap.configLoadingImage(R.mipmap.app_defult_headimage);
            finalBitmap.configLoadfailImage(R.mipmap.app_defult_headimage);
        } catch (Exception e) {

        }
        // Views and the dialog must exist before the load task is started below, since its
        // onPostExecute uses both.
        getView();

        // An AsyncTask can execute only once, so a fresh instance replaces the one created above
        // before it runs.
        asyncGetDeviceInfoDAL = new AsyncGetDeviceInfoDAL();
        asyncGetDeviceInfoDAL.executeOnExecutor(Executors.newCachedThreadPool());
        // Shown after the task is queued; onPostExecute dismisses it on both success and network
        // error.
        progressDialog.show();
    }

    /**
     * Creates the loading dialog, binds every view and wires the title buttons and the navigation
     * rows.
     */
    private void getView() {
        ToolsClass tc = new ToolsClass();
        progressDialog = tc.createLoadingDialog(context,context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) makes AsyncTask skip onPostExecute, so a cancelled load never calls
                // setView and leaves the fields empty.
                asyncGetDeviceInfoDAL.cancel(true);
            }
        });


        main_title_button_left = (ImageView)findViewById(R.id.main_title_button_left);
        main_title_button_left.setBackgroundResource(R.mipmap.title_return);
        main_title_button_left.setVisibility(View.VISIBLE);
        main_title_button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        main_title_textview_left = (TextView)findViewById(R.id.main_title_textview_left);

        main_title_button_Right = (ImageView)findViewById(R.id.main_title_button_Right);
        main_title_button_Right.setBackgroundResource(R.mipmap.app_tick);
        main_title_button_Right.setVisibility(View.VISIBLE);
        main_title_button_Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new request from the fields' current text and the latest
                // cropped avatar, then runs a new edit task; no progress dialog is shown while
                // saving.
                setEditDeviceModel = new SetEditDeviceModel();
                setEditDeviceModel.DeviceId = globalVariablesp.getInt("DeviceID",0);
                setEditDeviceModel.DeviceName = DeviceName_EditText.getText().toString();
                setEditDeviceModel.CarNum = CarNumber_EditText.getText().toString();
                setEditDeviceModel.Contact = Linkman_EditText.getText().toString();
                setEditDeviceModel.ContactPhone = Phone_EditText.getText().toString();
                setEditDeviceModel.Avatar = ImageBase64String;
                setEditDeviceModel.Token = globalVariablesp.getString("Access_Token","");
                asyncEditDeviceDAL = new AsyncEditDeviceDAL();
                asyncEditDeviceDAL.executeOnExecutor(Executors.newCachedThreadPool());
            }
        });

        Devicedetails_CarNo = (TextView)findViewById(R.id.Devicedetails_CarNo);
        Devicedetails_Time = (TextView)findViewById(R.id.Devicedetails_Time);
        Devicedetails_Status = (TextView)findViewById(R.id.Devicedetails_Status);

        DeviceName_EditText = (EditText)findViewById(R.id.DeviceName_EditText);
        CarNumber_EditText = (EditText)findViewById(R.id.CarNumber_EditText);
        Linkman_EditText = (EditText)findViewById(R.id.Linkman_EditText);
        Phone_EditText = (EditText)findViewById(R.id.Phone_EditText);
        Imei_MyTextViw = (TextView)findViewById(R.id.Imei_MyTextViw);
        Model_MyTextViw = (TextView)findViewById(R.id.Model_MyTextViw);
        StartData_MyTextViw = (TextView)findViewById(R.id.StartData_MyTextViw);
        EndData_MyTextViw = (TextView)findViewById(R.id.EndData_MyTextViw);

        // Each navigation row opens another screen through ToolsClass.startNewAcyivity without
        // extras; the device stays identified only by the stored preferences.
        Tracking_LinearLayout = (LinearLayout)findViewById(R.id.Tracking_LinearLayout);
        Tracking_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,TrackingActivity.class);
            }
        });

        History_LinearLayout = (LinearLayout)findViewById(R.id.History_LinearLayout);
        History_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,HistoryActivity.class);
            }
        });

        Fence_LinearLayout = (LinearLayout)findViewById(R.id.Fence_LinearLayout);
        Fence_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,GeoFenceListActivity.class);
            }
        });

        Alarm_LinearLayout = (LinearLayout)findViewById(R.id.Alarm_LinearLayout);
        Alarm_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the mark synchronously, so it is stored before the alarm list
                // screen starts.
                globalVariablesp.edit().putString("AlarmListFromMark","DeviceMessage").commit();
                ToolsClass.startNewAcyivity(context,AlarmListActivity.class);
            }
        });


        Setting_LinearLayout = (LinearLayout)findViewById(R.id.Setting_LinearLayout);
        Setting_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context,HtmlCommandListActivity.class);
            }
        });
    }

    /**
     * Loads the device: doInBackground sends setDeviceInfoModel through GetDeviceInfoDAL, and
     * onPostExecute reads that same DAL's state and model.
     */
    class AsyncGetDeviceInfoDAL extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            // A new DAL per run, so returnState and the returned model in onPostExecute belong to
            // this request.
            getDeviceInfoDAL = new GetDeviceInfoDAL();
            return getDeviceInfoDAL.GetDeviceInfo(setDeviceInfoModel);
        }
        @Override
        protected void onPostExecute(String result) {
            // "NetworkError" is the only result that shows a toast; any other result with a
            // non-zero state updates nothing.
            if (!result.equals("NetworkError")) {
                if(getDeviceInfoDAL.returnState() == Constant.State_0) {
                    getDeviceInfoReturnModel = getDeviceInfoDAL.returnGetDeviceInfoReturnModel();

                    setView();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }

    }

    /**
     * Copies the loaded Item into the title, header and fields; CreateTime fills both the header
     * time and the start date.
     */
    private void setView() {
        main_title_textview_left.setText(getDeviceInfoReturnModel.Item.Name);
        finalBitmap.clearDiskCache();
        Devicedetails_CarNo.setText(getDeviceInfoReturnModel.Item.CarNum);
        Devicedetails_Time.setText(getDeviceInfoReturnModel.Item.CreateTime);

        DeviceName_EditText.setText(getDeviceInfoReturnModel.Item.Name);
        CarNumber_EditText.setText(getDeviceInfoReturnModel.Item.CarNum);
        Linkman_EditText.setText(getDeviceInfoReturnModel.Item.CarUsername);
        Phone_EditText.setText(getDeviceInfoReturnModel.Item.PhoneNum);
        Imei_MyTextViw.setText(getDeviceInfoReturnModel.Item.Sn);
        Model_MyTextViw.setText(getDeviceInfoReturnModel.Item.ModelName);
        StartData_MyTextViw.setText(getDeviceInfoReturnModel.Item.CreateTime);
        EndData_MyTextViw.setText(getDeviceInfoReturnModel.Item.ExpireTime);
    }

    /**
     * Saves the edits: doInBackground sends setEditDeviceModel through EditDeviceDAL, and
     * onPostExecute reports the outcome.
     */
    class AsyncEditDeviceDAL extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            editDeviceDAL = new EditDeviceDAL();
            return editDeviceDAL.EditDevice(setEditDeviceModel);
        }
        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("NetworkError")) {
                if(editDeviceDAL.returnState() == Constant.State_0) {
                    Toast.makeText(context, context.getResources().getString(R.string.PersonalCenter_SaveSucces), Toast.LENGTH_SHORT).show();
                    // Only the header car number is refreshed from the edit field; the title and
                    // the other header values keep the loaded text.
                    Devicedetails_CarNo.setText(CarNumber_EditText.getText().toString());
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Shows a bottom sheet with camera, gallery and cancel buttons; each button dismisses the
     * popup after acting.
     */
    public void SettingPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.select_picture_popview, null, true);

        Button button_Photograph = (Button) view.findViewById(R.id.Photograph_Button);
        Button button_Select = (Button) view.findViewById(R.id.SelectImage_Button);
        Button button_Cancel = (Button) view.findViewById(R.id.Cancel_Button);

        button_Photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name has one-second resolution, so two photos taken within the same second
                // get the same file name.
                ImageName = "/"+getStringToday()+".jpg";

                imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                        ImageName));

                // 调用系统的拍照功能
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // With EXTRA_OUTPUT the camera writes the full image to this file instead of
                // returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, PHOTOHRAPH);

                SelectPicturePopupWindow.dismiss();
            }
        });

        button_Select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from external-storage images; the result comes back with request code
                // PHOTOZOOM and the picked content URI.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTOZOOM);
                SelectPicturePopupWindow.dismiss();
            }
        });

        button_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPicturePopupWindow.dismiss();
            }
        });

        // The final true makes the popup focusable, so it takes key input such as back while open.
        SelectPicturePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // 这里是阴影部分
        SelectPicturePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        SelectPicturePopupWindow.setFocusable(true);
        SelectPicturePopupWindow.setTouchable(true);
        //手机、平板等触摸屏的设备 可以实现点击窗口外关闭PopupWindow窗口。设置setOutsideTouchable()
        SelectPicturePopupWindow.setOutsideTouchable(true);

        // The title text view only supplies the window token; the sheet sits at the bottom of the
        // screen.
        SelectPicturePopupWindow.showAtLocation(main_title_textview_left, Gravity.BOTTOM,0,0);
        SelectPicturePopupWindow.update();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == NONE)
            return;
        // 拍照
        if (requestCode == PHOTOHRAPH) {
            // Handled before the null check below because with EXTRA_OUTPUT the camera may return
            // no intent; the path is the storage directory joined with ImageName, which starts
            // with "/".
            startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + ImageName)));
        }

        if (data == null)
            return;

        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            // Takes the file path from the first row of the picked item, or the content URI when
            // the provider gives no path. Cropping is still started from the content URI itself.
            Cursor cursor =managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(index);
            imageUri = path != null ? Uri.parse(path) : data.getData();

            startPhotoZoom(data.getData());
        }
        // 处理结果
        if (requestCode == PHOTORESOULT) {
            // The crop was asked for return-data, so the 100 by 100 bitmap comes back in the
            // "data" extra.
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                // The avatar is only stored here; it is neither shown nor uploaded until the tick
                // button is tapped.
                ImageBase64String = bitmaptoString(photo,80);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the system crop screen with a 1:1 box and a 100 by 100 output, returned in the intent
     * and handled as PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {

        // 裁剪图片
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Compresses into memory and Base64-encodes the bytes; Base64.DEFAULT wraps lines, so the
     * string contains newlines.
     */
    public String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Formats the current local time as 14 digits, year first down to seconds, for use as a photo
     * file name.
     */
    public static String getStringToday() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(currentTime);
    }
}
