/*
 * Every public method parses the given string again with Gson. The result is either the reply's
 * own model class or ReplyHead, which holds State, LoginType, UserId and AccessToken. Nothing is
 * cached, so calls are independent and can come in any order. Failures never throw: a head value
 * falls back to its starting value and a model to null, except the exception-type model, which
 * falls back to an empty object.
 */
package www.ZKXT.istartracker.com.Utils;

import com.google.gson.Gson;

import www.ZKXT.istartracker.com.Model.DeviceListForGroupReturnModel;
import www.ZKXT.istartracker.com.Model.DeviceListReturnModel;
import www.ZKXT.istartracker.com.Model.ExcdeptionListWhitoutCodeReturnModel;
import www.ZKXT.istartracker.com.Model.GeofenceListReturnModel;
import www.ZKXT.istartracker.com.Model.GetDeviceInfoReturnModel;
import www.ZKXT.istartracker.com.Model.LoginDeviceInfoModel;
import www.ZKXT.istartracker.com.Model.LoginUserInfoModel;
import www.ZKXT.istartracker.com.Model.RegisterUserModel;
import www.ZKXT.istartracker.com.Model.ReturnExceptionTypeModel;
import www.ZKXT.istartracker.com.Model.ReturnHistoryListModel;
import www.ZKXT.istartracker.com.Model.ReturnSavePushSettingModel;
import www.ZKXT.istartracker.com.Model.ReturnSubUsersModel;
import www.ZKXT.istartracker.com.Model.ServiceProviderModel;
import www.ZKXT.istartracker.com.Model.TrackingReturnModel;
import www.ZKXT.istartracker.com.Model.UserInfoReturnModel;

/**
 * Parses the server's JSON replies. The reply object carries State and the model's fields at top
 * level, so each model is read straight from the whole reply.
 */
public class ResolveData {

    /**
     * One Gson per instance; the DAL classes make a new ResolveData for every getter call.
     */
    private Gson gson = new Gson();

    /**
     * The plain values a reply may carry besides a model.
     */
    private static class ReplyHead {
        /**
         * Gson keeps these starting values for keys the reply lacks, so a reply without State
         * reads -1.
         */
        int State = -1;
        int LoginType = -1;
        int UserId = -1;
        String AccessToken = "";
    }

    /**
     * Parses the reply into the class, or gives null for a missing or unparsable reply.
     */
    private <T> T parse(String json, Class<T> c) {
        try {
            // Gson gives null for null input; malformed JSON throws and is caught here.
            return gson.fromJson(json, c);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ReplyHead head(String json) {
        ReplyHead h = parse(json, ReplyHead.class);
        // A null parse is replaced by a fresh head, so every field has its starting value: State
        // -1, LoginType -1, UserId -1 and AccessToken "".
        return h == null ? new ReplyHead() : h;
    }

    /**
     * Result state of the reply; -1 for a missing or unparsable reply.
     */
    public int returnState(String json) {
        // Example: {"State":0} gives 0, while null or text that is not a JSON object gives -1.
        return head(json).State;
    }

    public int returnUserId(String json) {
        // -1 when the reply has no UserId or can't be parsed.
        return head(json).UserId;
    }

    public String returnAccessToken(String json) {
        // "" when the reply has no AccessToken or can't be parsed.
        return head(json).AccessToken;
    }

    public int returnLoginType(String json) {
        return head(json).LoginType;
    }

    public RegisterUserModel returnRegisterUserModel(String json) {
        // Like the model methods below, this gives null for a missing or unparsable reply, so
        // callers check for null before reading fields.
        return parse(json, RegisterUserModel.class);
    }

    public ReturnHistoryListModel returnReturnHistoryListModel(String json) {
        return parse(json, ReturnHistoryListModel.class);
    }

    public TrackingReturnModel returnTrackingReturnModel(String json) {
        return parse(json, TrackingReturnModel.class);
    }

    public LoginUserInfoModel returnLoginUserInfoModel(String json) {
        // Each call builds a new model object from the string.
        return parse(json, LoginUserInfoModel.class);
    }

    public LoginDeviceInfoModel returnLoginDeviceInfoModel(String json) {
        return parse(json, LoginDeviceInfoModel.class);
    }

    public DeviceListReturnModel returnDeviceListReturnModel(String json) {
        return parse(json, DeviceListReturnModel.class);
    }

    public UserInfoReturnModel returnUserInfoReturnModel(String json) {
        return parse(json, UserInfoReturnModel.class);
    }

    public DeviceListForGroupReturnModel returnDeviceListForGroupReturnModel(String json) {
        return parse(json, DeviceListForGroupReturnModel.class);
    }

    public ReturnSubUsersModel returnReturnSubUsersModel(String json) {
        return parse(json, ReturnSubUsersModel.class);
    }

    public ExcdeptionListWhitoutCodeReturnModel returnExcdeptionListWhitoutCodeReturnModel(String json) {
        return parse(json, ExcdeptionListWhitoutCodeReturnModel.class);
    }

    /**
     * Also reads the copy the screen saves in preferences; "" (nothing saved yet) or an unparsable
     * string gives an empty model.
     */
    public ReturnExceptionTypeModel returnReturnExceptionTypeModel(String json) {
        ReturnExceptionTypeModel model = parse(json, ReturnExceptionTypeModel.class);
        // Unlike the other model methods, this one never returns null.
        return model == null ? new ReturnExceptionTypeModel() : model;
    }

    public GeofenceListReturnModel returnGeofenceListReturnModel(String json) {
        return parse(json, GeofenceListReturnModel.class);
    }

    public ServiceProviderModel returnServiceProviderModel(String json) {
        return parse(json, ServiceProviderModel.class);
    }

    public ReturnSavePushSettingModel returnSavePushSettingModel(String json) {
        return parse(json, ReturnSavePushSettingModel.class);
    }

    public GetDeviceInfoReturnModel returnGetDeviceInfoReturnModel(String json) {
        return parse(json, GetDeviceInfoReturnModel.class);
    }
}
