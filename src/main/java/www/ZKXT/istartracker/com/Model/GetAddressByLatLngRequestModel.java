/*
 * Coordinates as text; AddressDAL yields no point unless both parse as doubles.
 */
package www.ZKXT.istartracker.com.Model;

/**
 * 获取地址
 */
public class GetAddressByLatLngRequestModel {
    public String Lat = "";
    public String Lng = "";
    public String Token = "";
    public String Language = "";
}
