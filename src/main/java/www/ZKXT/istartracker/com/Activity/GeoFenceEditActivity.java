/*
 * Lets the user place a circular geofence on a Google map, then create, edit or delete it on a
 * server. onCreate sets up the layout, views, shared preferences and task objects, and asks for
 * the map. onMapReady loads the GeoFenceModel from the intent and fills it from preferences, then
 * registers click and camera listeners that keep the fence centre on the camera target. It then
 * starts AsyncTaskCircle, which sets the first radius, marker and camera and clears isFirst, so
 * later camera or seekbar changes redraw the circle. The save and delete buttons open a popup
 * whose confirm button runs the create, edit or delete task, while each camera change also starts
 * a reverse-geocoding thread that reports through the handler.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import www.ZKXT.istartracker.com.Logic.CreateGeofenceDAL;
import www.ZKXT.istartracker.com.Logic.DeleteGeofenceDAL;
import www.ZKXT.istartracker.com.Logic.EditGeofenceDAL;
import www.ZKXT.istartracker.com.Model.GeoFenceModel;
import www.ZKXT.istartracker.com.Model.GeofenceRequestModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

/**
 * Activity that hosts the map fragment and is its map-ready callback; geoFenceModel is the state
 * that the listeners, the popup and the background tasks all read and write.
 */
public class GeoFenceEditActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Maps
     */
    private GoogleMap mMap;
    /**
     * Marker icon picked in AsyncTaskCircle from the device status; Circle reuses it on every
     * redraw, so it stays null until that task has finished.
     */
    public BitmapDescriptor bitmapDescriptor;
    /**
     * Recreated on every redraw, because Circle clears the whole map before adding the marker
     * again.
     */
    public Marker carMarker;

    /**
     * Asynchronous tasks
     */
    //Delete geo-fence
    private DeleteGeofenceDAL deleteGeofenceDAL;
    /**
     * Each task field gets a new instance before every run in DialogMenu, since an AsyncTask
     * instance can be executed only once.
     */
    private AsyncTaskDeleteGeofence asyncTaskDeleteGeofence;
    //Modify geo-fence
    private EditGeofenceDAL editGeofenceDAL;
    private AsyncTaskEditGeofence asyncTaskEditGeofence;
    //Add geo-fence
    private CreateGeofenceDAL createGeofenceDAL;
    /**
     * The loading dialog's cancel listener cancels whatever instance this field holds at that
     * moment.
     */
    private AsyncTaskCreateGeofence asyncTaskCreateGeofence;
    //loading dialog
    private Dialog progressDialog;

    /**
     * controls
     */
    private PopupWindow DialogPopupWindow;//add geofence dialog
    private TextView TitleText;//Map title
    private ImageView BackImageView;//return
    private ImageView SaveImageView;//save
    private ImageView DeleteImageView;//delete
    private TextView CurrentRadiusText;//Circle Radius
    private SeekBar Radius_SeekBar;//radius seekbar

    /**
     * Location
     */
    private TextView Address_TextView;
    /**
     * Message code that the geocoding thread sends to the handler.
     */
    private static final int SHOW_LOCATION = 0;


    /**
     * other
     */
    private SharedPreferences globalVariablesp;
    private GeoFenceModel geoFenceModel;
    /**
     * True until AsyncTaskCircle's onPostExecute runs. While true, the camera and seekbar
     * listeners update the model but skip Circle, so the first drawing happens after the icon and
     * marker exist.
     */
    private boolean isFirst = true;
    /**
     * Device position read from preferences in onMapReady; the marker stays here while the fence
     * centre follows the camera.
     */
    private LatLng carLatLng;//location
    /**
     * Compared with "Add" and "Edit" in onMapReady and DialogMenu; any other value reaches neither
     * branch, so no task is started on confirm.
     */
    private String FromMark = "";//Come from the mark
    private GeofenceRequestModel geofenceRequestModel;//Geo-fence requests the entity class
    /**
     * "Delete" when the popup comes from the delete button, "" when it comes from save; DialogMenu
     * and its confirm button branch on it.
     */
    private String ClickMark = "";//click the mark
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework rejects it once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_geo_fence_edit);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        //initializing variables
        globalVariablesp = getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        asyncTaskDeleteGeofence = new AsyncTaskDeleteGeofence();
        deleteGeofenceDAL = new DeleteGeofenceDAL();
        asyncTaskEditGeofence = new AsyncTaskEditGeofence();
        editGeofenceDAL = new EditGeofenceDAL();
        asyncTaskCreateGeofence = new AsyncTaskCreateGeofence();
        createGeofenceDAL = new CreateGeofenceDAL();
        geofenceRequestModel = new GeofenceRequestModel();
        context = GeoFenceEditActivity.this;

        // Read before the map is ready, because onMapReady branches on it as soon as it is called.
        FromMark = getIntent().getStringExtra("FromMark");

        //initializing view
        getView();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // Sets the starting zoom; the later camera moves keep this zoom or set 16 again.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(16));
        // Both coordinates are stored as strings, so they are parsed here; with no stored location
        // the defaults give LatLng(0, 0), and a non-numeric string makes parseDouble throw.
        carLatLng = new LatLng(Double.parseDouble(globalVariablesp.getString("Latitude", "0.0")), Double.parseDouble(globalVariablesp.getString("Longitude", "0.0")));
        // The intent's model is filled with the device id (-1 if none is stored) and the token (""
        // if none), which the delete task sends as they are and the edit and create tasks wrap in
        // the request.
        geoFenceModel = (GeoFenceModel) getIntent().getSerializableExtra("GeoFenceModel");
        geoFenceModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
        geoFenceModel.Token = globalVariablesp.getString("Access_Token", "");

        if (FromMark.equals("Add")) {
            // A new fence starts with the stored radius, or 500 m if none is stored, which
            // AsyncTaskCircle later shows as seekbar progress 50.
            geoFenceModel.Radius = globalVariablesp.getInt("FenceRadius", 500);
            geoFenceModel.Latitude = globalVariablesp.getString("Latitude", "0.0");
            geoFenceModel.Longitude = globalVariablesp.getString("Longitude", "0.0");
            // A fence that is not saved yet has nothing to delete.
            DeleteImageView.setVisibility(View.GONE);
            moveToPoint(carLatLng);
        } else if (FromMark.equals("Edit")) {
            TitleText.setText(geoFenceModel.FenceName);
            // Editing centres the camera on the stored fence centre, whose strings must parse as
            // doubles.
            moveToPoint(new LatLng(Double.parseDouble(geoFenceModel.Latitude), Double.parseDouble(geoFenceModel.Longitude)));
        }

        // Tapping the map sets the centre and animates the camera to the tap; the camera listener
        // then writes the same centre again and redraws.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                geoFenceModel.Latitude = String.valueOf(latLng.latitude);
                geoFenceModel.Longitude = String.valueOf(latLng.longitude);
                moveToPoint(latLng);
            }
        });

        // Runs after each camera change, so dragging or panning moves the fence centre with the
        // view, and each call also starts a reverse geocode of the new target.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                showLocation(cameraPosition.target);
                geoFenceModel.Latitude = cameraPosition.target.latitude + "";
                geoFenceModel.Longitude = cameraPosition.target.longitude + "";
                //Redraw the fence once the initial drawing is done
                if (!isFirst) {
                    Circle();
                }
            }
        });
        //Draw a circular area asynchronous task, now that the map and the fence are set
        new AsyncTaskCircle().executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * view set
     */
    public void getView() {
        //initializing progressDialog
        ToolsClass toolsClass = new ToolsClass();
        // One loading dialog is shared by the create, edit and delete tasks; each task dismisses
        // it in onPostExecute.
        progressDialog = toolsClass.createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // cancel(true) may interrupt the task's thread; a cancelled AsyncTask skips
                // onPostExecute, so the task then shows no result toast.
                asyncTaskCreateGeofence.cancel(true);
            }
        });

        //current radius
        CurrentRadiusText = (TextView) findViewById(R.id.CurrentRadiusText);
        //Address
        Address_TextView = (TextView) findViewById(R.id.Address_TextView);


        //Initialize radius adjustment controls
        Radius_SeekBar = (SeekBar) findViewById(R.id.Radius_SeekBar);
        //Modify the radius of the seekbar to listen
        Radius_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 and 1 both become 1, so the smallest radius is 10 m. setProgress(1)
                // calls this listener again with 1, which passes through without further change.
                if (i <= 1) {
                    i = 1;
                    Radius_SeekBar.setProgress(i);
                }
                // The radius is progress times 10 metres: progress 50 gives 500.0, shown as "500"
                // followed by the metre string.
                geoFenceModel.Radius = i * 10.0;
                CurrentRadiusText.setText((int) geoFenceModel.Radius + getResources().getString(R.string.Geofence_Meter));
                if (!isFirst) {
                    Circle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //return
        BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
        // Going back finishes without saving, so edits made to the model here are dropped.
        BackImageView.setImageResource(R.mipmap.title_return);
        BackImageView.setVisibility(View.VISIBLE);
        BackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //title
        TitleText = (TextView) findViewById(R.id.main_title_textview_left);
        TitleText.setVisibility(View.VISIBLE);
        TitleText.setText(context.getResources().getString(R.string.Geofence_Title));
        //save
        SaveImageView = (ImageView) findViewById(R.id.main_title_button_right);
        SaveImageView.setImageResource(R.mipmap.app_tick);
        SaveImageView.setVisibility(View.VISIBLE);
        SaveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset so DialogMenu shows the name and alarm settings instead of the delete
                // prompt.
                ClickMark = "";
                DialogMenu();
            }
        });
        //delete
        DeleteImageView = (ImageView) findViewById(R.id.main_title_button_right2);
        DeleteImageView.setImageResource(R.mipmap.app_delete);
        DeleteImageView.setVisibility(View.VISIBLE);
        DeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DialogMenu then shows only the delete prompt, and its confirm button starts the
                // delete task.
                ClickMark = "Delete";
                DialogMenu();
            }
        });
    }

    /**
     * Geo-fence dialog
     */
    public void DialogMenu() {
        // A new popup view and window are built on every call; DialogPopupWindow always refers to
        // the latest one, which the tasks dismiss.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View DialogView = layoutInflater.inflate(R.layout.dialog_popuwindow_view, null, true);
        //find Controls
        TextView DialogTitle_TextView = (TextView) DialogView.findViewById(R.id.DialogTitle_TextView);
        LinearLayout GeofenceSetting_LinearLayout = (LinearLayout) DialogView.findViewById(R.id.GeofenceSetting_LinearLayout);
        final EditText GeofenceName_EditText = (EditText) DialogView.findViewById(R.id.GeofenceName_EditText);
        RadioGroup AlarmType_RadioGroup = (RadioGroup) DialogView.findViewById(R.id.AlarmType_RadioGroup);
        RadioButton AlarmTypeIn_RadioButton = (RadioButton) DialogView.findViewById(R.id.AlarmTypeIn_RadioButton);
        RadioButton AlarmTypeOut_RadioButton = (RadioButton) DialogView.findViewById(R.id.AlarmTypeOut_RadioButton);
        RadioButton AlarmTypeInOut_RadioButton = (RadioButton) DialogView.findViewById(R.id.AlarmTypeInOut_RadioButton);


        //initializing Control Values
        GeofenceName_EditText.setText(geoFenceModel.FenceName);
        // Checks the radio button that matches the stored alarm type; any value other than 1, 2 or
        // 3 leaves all three unchecked.
        switch (geoFenceModel.AlarmType) {
            case 1:
                geoFenceModel.AlarmType = 1;
                AlarmTypeIn_RadioButton.setChecked(true);
                break;
            case 2:
                geoFenceModel.AlarmType = 2;
                AlarmTypeOut_RadioButton.setChecked(true);
                break;
            case 3:
                geoFenceModel.AlarmType = 3;
                AlarmTypeInOut_RadioButton.setChecked(true);
                break;
        }
        //geo-fence alarm listens AlarmType_RadioGroup
        AlarmType_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Writes 1, 2 or 3 for the In, Out and InOut buttons straight into the model, so a
                // choice stays set even if the popup is then cancelled.
                switch (i) {
                    case R.id.AlarmTypeIn_RadioButton:
                        geoFenceModel.AlarmType = 1;
                        break;
                    case R.id.AlarmTypeOut_RadioButton:
                        geoFenceModel.AlarmType = 2;
                        break;
                    case R.id.AlarmTypeInOut_RadioButton:
                        geoFenceModel.AlarmType = 3;
                        break;
                }
            }
        });

        // Delete mode shows only the prompt text; save mode shows the name and alarm-type
        // settings.
        if (ClickMark.equals("Delete")) {
            DialogTitle_TextView.setVisibility(View.VISIBLE);
            DialogTitle_TextView.setText(context.getString(R.string.Geofence_DeleteGeofence_Tips));
        } else {
            GeofenceSetting_LinearLayout.setVisibility(View.VISIBLE);
        }
        //Cancel button
        final TextView Cancel_TextView = (TextView) DialogView.findViewById(R.id.Cancel_TextView);
        //OK Button
        final TextView Confirm_TextView = (TextView) DialogView.findViewById(R.id.Confirm_TextView);
        Cancel_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogPopupWindow.dismiss();
            }
        });
        Confirm_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Delete the geographic fence
                if (ClickMark.equals("Delete")) {
                    // A fresh task runs on a new cached thread pool each time, and the loading
                    // dialog covers the screen until onPostExecute dismisses it.
                    asyncTaskDeleteGeofence = new AsyncTaskDeleteGeofence();
                    asyncTaskDeleteGeofence.executeOnExecutor(Executors.newCachedThreadPool());
                    progressDialog.show();
                } else {
                    // An empty name is rejected with a toast and the popup stays open; a valid
                    // name is written to the model only here, on confirm.
                    if (GeofenceName_EditText.getText().toString().equals("")) {
                        Toast.makeText(GeoFenceEditActivity.this.context, GeoFenceEditActivity.this.context.getResources().getString(R.string.Geofence_Name_NULL), Toast.LENGTH_SHORT).show();
                    } else {
                        geoFenceModel.FenceName = GeofenceName_EditText.getText().toString();
                        // FromMark chooses between creating a new fence and editing the existing
                        // one.
                        if (FromMark.equals("Add")) {
                            asyncTaskCreateGeofence = new AsyncTaskCreateGeofence();
                            asyncTaskCreateGeofence.executeOnExecutor(Executors.newCachedThreadPool());
                            progressDialog.show();
                        } else if (FromMark.equals("Edit")) {
                            asyncTaskEditGeofence = new AsyncTaskEditGeofence();
                            asyncTaskEditGeofence.executeOnExecutor(Executors.newCachedThreadPool());
                            progressDialog.show();
                        }
                    }
                }
            }
        });

        //set pop-up parameters
        DialogPopupWindow = new PopupWindow(
                DialogView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        /*
        The following lines are set to allow the Popupwindow to respond to events.
      */
        DialogPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Set the popup window to allow clicking to respond to focusable
        DialogPopupWindow.setFocusable(true);
        // Set the popup window touchable
        DialogPopupWindow.setTouchable(true);
        // Set the popup window out of bounds can touch
        DialogPopupWindow.setOutsideTouchable(true);
        // Resizes the popup when the soft keyboard opens, so the name field and buttons are not
        // hidden.
        DialogPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Display the popup window
        DialogPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Refresh status
        DialogPopupWindow.update();
    }


    /**
     * To draw a geo-fence
     */
    public void Circle() {
        // clear removes the marker and the old circle together, so the marker is added again
        // before the new circle is drawn.
        mMap.clear();
        carMarker = mMap.addMarker(new MarkerOptions().position(carLatLng).icon(bitmapDescriptor));
        carMarker.hideInfoWindow();
        // The radius is divided by 10, cut to an int, and multiplied back in drawCircle, so the
        // drawn circle uses a 10 m step: 505.0 gives 50, drawn as 500 m.
        drawCircle(new LatLng(Double.parseDouble(geoFenceModel.Latitude), Double.parseDouble(geoFenceModel.Longitude)), (int) (geoFenceModel.Radius / 10.0));
    }

    /**
     * Draw a circular area
     */
    public void drawCircle(LatLng point, int radiusInteger) {
        // The radius is in metres; stroke and fill share one colour with alpha 140 of 255, so the
        // area stays see-through over the map.
        mMap.addCircle(new CircleOptions()
                .center(point)
                .radius(radiusInteger * 10)
                .strokeWidth(2f)
                .strokeColor(Color.argb(140, 73, 190, 212))
                .fillColor(Color.argb(140, 73, 190, 212)));
    }

    //move map
    private void moveToPoint(LatLng latLng) {
        // Keeps the current zoom; the camera change that follows sets the fence centre to this
        // point.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /**
     * Reverse-geocodes a point into an address on a new thread, since network calls may not run on
     * the main thread; every camera change starts one.
     */
    private void showLocation(final LatLng latLng) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer
                            .append(Constant.Geocode_URL + "?latlng=")
                            .append(latLng.latitude)
                            .append(",")
                            .append(latLng.longitude)
                            .append("&key=YOUR_API_KEY");
                    // The request asks for the address in the language returned by
                    // ToolsClass.GetLanguage.
                    HttpClient httpCLient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(stringBuffer.toString());
                    httpGet.addHeader("Accept-Language", new ToolsClass().GetLanguage());
                    HttpResponse httpResponse = httpCLient.execute(httpGet);
                    // Only an HTTP 200 reply is parsed; any other status leaves the shown address
                    // as it was.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String entity = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(entity);
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        // Zero results send no message, so the address field keeps its old text.
                        if (jsonArray.length() > 0) {
                            JSONObject addressObject = jsonArray.getJSONObject(0);
                            Log.e("\u5730\u5740", "------" + addressObject.toString());
                            String address = addressObject.getString("formatted_address");
                            // The address goes through the handler because views may only be
                            // changed on the main thread.
                            Message message = new Message();
                            message.what = SHOW_LOCATION;
                            message.obj = address;
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // Any network or JSON failure is printed and ignored, leaving the old address
                    // in place.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, which
     * here is the main thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_LOCATION:
                    String address = (String) msg.obj;
                    // Stored in the model so that a saved fence carries the address shown on
                    // screen.
                    geoFenceModel.Address = address;
                    Address_TextView.setText(address);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        //Draw a circular area asynchronous task; before the map is ready, onMapReady starts it
        if (mMap != null) {
            new AsyncTaskCircle().executeOnExecutor(Executors.newCachedThreadPool());
        }
        super.onResume();
    }

    /**
     * Delete geo-fence asynchronous tasks
     */
    class AsyncTaskDeleteGeofence extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // A new DAL is made on each run, and onPostExecute reads returnState from this same
            // instance through the field.
            deleteGeofenceDAL = new DeleteGeofenceDAL();
            return deleteGeofenceDAL.DeleteGeofence(geoFenceModel);
        }

        @Override
        protected void onPostExecute(String requestState) {
            // "NetworkError" marks a failed request; otherwise the DAL's returnState must equal
            // Constant.State_0 for success.
            if (!requestState.equals("NetworkError")) {
                if (deleteGeofenceDAL.returnState() == Constant.State_0) {
                    Toast.makeText(GeoFenceEditActivity.this.context, GeoFenceEditActivity.this.context.getResources().getString(R.string.Geofence_DeleteGeofenceSuccess), Toast.LENGTH_SHORT).show();
                    try {
                        DialogPopupWindow.dismiss();
                    } catch (Exception e) {

                    }
                    // On success the activity closes, returning to the screen that started it.
                    finish();
                } else {
                    Toast.makeText(GeoFenceEditActivity.this.context, GeoFenceEditActivity.this.context.getResources().getString(R.string.Geofence_DeleteGeofenceFailure), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(GeoFenceEditActivity.this.context, GeoFenceEditActivity.this.context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }
            // Dismissed after every outcome, so the user can retry after a failure.
            progressDialog.dismiss();
        }
    }

    /**
     * Modify the geo-fence asynchronous tasks
     */
    class AsyncTaskEditGeofence extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // The token is read from preferences again on each run, and the request wraps the
            // shared model, so every change made before confirming is sent.
            geofenceRequestModel.Token = globalVariablesp.getString("Access_Token", "");
            geofenceRequestModel.Item = geoFenceModel;
            editGeofenceDAL = new EditGeofenceDAL();
            // The edit DAL gets the request model with token and item, while delete passes the
            // fence model directly.
            return editGeofenceDAL.EditGeofence(geofenceRequestModel);
        }

        @Override
        protected void onPostExecute(String requestState) {
            if (!requestState.equals("NetworkError")) {
                if (editGeofenceDAL.returnState() == Constant.State_0) {
                    Toast.makeText(GeoFenceEditActivity.this.context, GeoFenceEditActivity.this.context.getResources().getString(R.string.Geofence_ModifyGeofenceSuccess), Toast.LENGTH_SHORT).show();
                    DialogPopupWindow.dismiss();
                    // A successful edit closes the popup and the activity; a failure keeps both
                    // open for another try.
                    finish();
                } else {
                    Toast.makeText(GeoFenceEditActivity.this.context, GeoFenceEditActivity.this.context.getResources().getString(R.string.Geofence_ModifyGeofenceFailure), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(GeoFenceEditActivity.this.context, GeoFenceEditActivity.this.context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Add geo-fence asynchronous tasks
     */
    class AsyncTaskCreateGeofence extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            geofenceRequestModel.Token = globalVariablesp.getString("Access_Token", "");
            geofenceRequestModel.Item = geoFenceModel;
            createGeofenceDAL = new CreateGeofenceDAL();
            // Same request shape as the edit task, with the fence centre, radius, name, alarm type
            // and address taken from the model.
            return createGeofenceDAL.CreateGeofence(geofenceRequestModel);
        }

        @Override
        protected void onPostExecute(String requestState) {
            if (!requestState.equals("NetworkError")) {
                if (createGeofenceDAL.returnState() == Constant.State_0) {
                    Toast.makeText(GeoFenceEditActivity.this.context, GeoFenceEditActivity.this.context.getResources().getString(R.string.Geofence_AddGeofenceSuccess), Toast.LENGTH_SHORT).show();
                    DialogPopupWindow.dismiss();
                    finish();
                } else {
                    Toast.makeText(GeoFenceEditActivity.this.context, GeoFenceEditActivity.this.context.getResources().getString(R.string.Geofence_AddGeofenceFailure), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(GeoFenceEditActivity.this.context, GeoFenceEditActivity.this.context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
            }
            // Dismissed on success, failure and network error alike.
            progressDialog.dismiss();
        }
    }

    /**
     * Draw a circular area asynchronous task
     */
    class AsyncTaskCircle extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                // The task starts only once onMapReady has set mMap, carLatLng and geoFenceModel,
                // which onPostExecute reads; the delay lets the map's first camera moves land.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            // The result is unused; only onPostExecute, which runs on the main thread, does the
            // work.
            return "";
        }

        @Override
        protected void onPostExecute(String string) {
            //The radius value
            Radius_SeekBar.setProgress((int) geoFenceModel.Radius / 10);
            //Address
            if (!geoFenceModel.Address.equals("")) {
                // A stored address is shown at once; otherwise the text waits for the next reverse
                // geocode.
                Address_TextView.setText(geoFenceModel.Address);
            }
            // The offline icon is the default; Status 1 or 2 picks the LBS icon when PositionType
            // is 2, and the GPS icon otherwise.
            int carHead = R.mipmap.device_location_offline;
            //location
            if (((globalVariablesp.getInt("Status", -1) == 1) || (globalVariablesp.getInt("Status", -1) == 2))) {
                if (globalVariablesp.getInt("PositionType", -1) == 2) {
                    carHead = R.mipmap.device_location_lbs;
                } else {
                    carHead = R.mipmap.device_location_gps;
                }
            }
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(carHead);
            // Only the marker is added here; the fence circle is drawn later by Circle.
            carMarker = mMap.addMarker(new MarkerOptions().position(carLatLng).icon(bitmapDescriptor));
            carMarker.hideInfoWindow();
            // Zoom 16 matches the initial zoom set in onMapReady. The camera goes to the fence's
            // centre (the car's position for a new fence), since the centre follows the camera.
            CameraPosition mCameraPosition = new CameraPosition.Builder().target(new LatLng(Double.parseDouble(geoFenceModel.Latitude), Double.parseDouble(geoFenceModel.Longitude))).zoom(16).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            // Cleared right after the animation starts, so the camera change that follows runs
            // Circle and draws the first fence.
            isFirst = false;
        }
    }
}
