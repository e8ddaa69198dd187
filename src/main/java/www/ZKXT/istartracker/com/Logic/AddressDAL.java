package www.ZKXT.istartracker.com.Logic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Model.GetAddressByLatLngRequestModel;

/**
 * 获取地址坐标管理
 */
public class AddressDAL {

    /**
     * Kept from the constructor but not read by any method.
     */
    private Context context;
    private AsyncAddress asyncAddress;
    private GetAddressListener mGetAddressListener;

    public AddressDAL(Context _context) {
        this.context = _context;
    }

    /**
     * 取消上一次任务后，用请求中的经纬度获取坐标
     */
    public void getAddress(GetAddressByLatLngRequestModel _getAddressModel) {
        // On the first call asyncAddress is still null, so the NullPointerException from cancel is
        // swallowed here.
        try {
            asyncAddress.cancel(true);
        } catch (Exception e) {

        }
        asyncAddress = new AsyncAddress();
        // Each call makes a new cached pool, so the task does not wait behind other AsyncTasks on
        // the default serial executor.
        asyncAddress.executeOnExecutor(Executors.newCachedThreadPool(), _getAddressModel);
    }

    /**
     * 用请求中的经纬度获取坐标
     * 附带接口回调
     */
    public void getAddress(GetAddressByLatLngRequestModel _getAddressModel, GetAddressListener _listener) {
        // Like the one-argument form, this cancels the earlier task, so only the newest request
        // reaches the listener.
        if (asyncAddress != null) {
            asyncAddress.cancel(true);
        }
        mGetAddressListener = _listener;
        asyncAddress = new AsyncAddress();
        asyncAddress.executeOnExecutor(Executors.newCachedThreadPool(), _getAddressModel);
    }

    /**
     * 接口回调
     */
    public void setOnGetAddressListener(GetAddressListener _l) {
        this.mGetAddressListener = _l;
    }

    /**
     * 将请求中的经纬度解析为LatLng
     */
    private class AsyncAddress extends AsyncTask<GetAddressByLatLngRequestModel, Integer, LatLng> {
        @Override
        protected LatLng doInBackground(GetAddressByLatLngRequestModel... params) {
            Log.i("WebServiceObject", new Gson().toJson(params[0]));
            String lat = params[0].Lat;
            String lng = params[0].Lng;
            // An unfilled or non-numeric Lat or Lng has no point: the task ends with null.
            try {
                return new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
            } catch (NullPointerException | NumberFormatException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            // Runs on the main thread. AsyncTask skips it for a cancelled task, so a replaced
            // request never reaches the listener; nor does a request without a point.
            if (mGetAddressListener != null && latLng != null) {
                mGetAddressListener.onGetAddressListener(latLng);
            }
            super.onPostExecute(latLng);
        }
    }

    public interface GetAddressListener {
        void onGetAddressListener(LatLng latLng);
    }

}
