/*
 * Holds one device's latest live state for tracking: position, speed and heading, stop, ACC and
 * battery readings, alarm-related statuses and timing. Many values come in pairs, a Show* flag set
 * to 1 or 0 beside the value it governs, so a reader checks the flag before showing the value.
 * Coordinates are kept as strings twice, displayed (Latitude/Longitude) and original (OLat/OLng).
 */
package www.ZKXT.istartracker.com.Model;

public class TrackingModel {
	public int DeviceId; // 设备编号
	public String DeviceName; // 设备名称
	public String Latitude; // 纬度
	public String Longitude; // 经度

	public String OLat; // 原始纬度
	public String OLng; // 原始经度

	/**
	 * Flag set to 1 or 0 that decides whether Speed is shown; ShowDataType, ShowBattery, ShowAcc
	 * and the other Show* flags work the same way for their own values.
	 */
	public int ShowSpeed; // 显示速度就是 1 否则 0
	public double Speed; // 速度
	public int Course; // 方向

	public int IsStop; // 是否停止，如果停止为 1 否则 0
	public int Acc; // ACC
	public int Status; // 状态

	public String DeviceUtcDate; // 设备的 UTC 时间
	public String LastCommunication; // 最后通讯时间

	public int ShowDataType; // 显示最后通讯数据类型就是 1 否则 0
	public int DataType; // 数据包类型
	public int ShowBattery; // 显示电池就是 1 否则 0
	public int Battery; // 电池电量

	public String Icon; // 图标名称

	public String Distance; // 距离

	public int Dismantlestatus; // 拆卸状态
	public int Fortificationstatus; // 设防状态
	public int IsVaile; // 是否已定位
	public int Oilstatus; // 油电状态

	public int ShowAcc; // 是否显示 ACC 是 1 否 0
	public int ShowDismantle; // 是否显示拆卸状态 是 1 否 0
	public int ShowFortification; // 是否显示设防状态 是 1 否 0
	public int ShowIsVaile; // 是否显示定位状态 是 1 否 0
	public int ShowOil; // 是否显示油电状态 是 1 否 0

	/**
	 * ShowStopTime is the flag that decides whether this value is shown.
	 */
	public int stopTimeMinute;//停留时间

	public String OfflineTime;//掉线或者关闭时间
	public int ShowStopTime;//是否显示停留时间

	/**
	 * Joins every field into one line for logging; a field added to the class is missing here
	 * until it is appended by hand.
	 */
	@Override
	public String toString() {
		return "TrackingModel [DeviceId=" + DeviceId + ", DeviceName="
				+ DeviceName + ", Latitude=" + Latitude + ", Longitude="
				+ Longitude + ", OLat=" + OLat + ", OLng=" + OLng
				+ ", ShowSpeed=" + ShowSpeed + ", Speed=" + Speed + ", Course="
				+ Course + ", IsStop=" + IsStop + ", Acc=" + Acc + ", Status="
				+ Status + ", DeviceUtcDate=" + DeviceUtcDate
				+ ", LastCommunication=" + LastCommunication
				+ ", ShowDataType=" + ShowDataType + ", DataType=" + DataType
				+ ", ShowBattery=" + ShowBattery + ", Battery=" + Battery
				+ ", Icon=" + Icon + ", Distance=" + Distance
				+ ", Dismantlestatus=" + Dismantlestatus
				+ ", Fortificationstatus=" + Fortificationstatus
				+ ", IsVaile=" + IsVaile + ", Oilstatus=" + Oilstatus
				+ ", ShowAcc=" + ShowAcc + ", ShowDismantle=" + ShowDismantle
				+ ", ShowFortification=" + ShowFortification + ", ShowIsVaile="
				+ ShowIsVaile + ", ShowOil=" + ShowOil + ", stopTimeMinute="
				+ stopTimeMinute + ", OfflineTime=" + OfflineTime + ", ShowStopTime=" + ShowStopTime + "]";
	}
}
