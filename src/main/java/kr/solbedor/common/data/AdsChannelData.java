package kr.solbedor.common.data;

import kr.solbedor.sdk.Util.SolbedorUtil;

import org.json.JSONObject;

/**
 * 
 * Ads에 대한 채널 정보를 담아두기 위한 Data class.
 *
 */
public class AdsChannelData {
	
//	"Channel": 0,
//    "Count": 0,
//    "Limit": 0

	/**
	 * ChannelId를 담기 위해 사용한다.
	 */
	private int chnannel = -1;
	
	/**
	 * 현재까지 적립 건수
	 */
	private int count = 0;
	
	/**
	 * 일일제한
	 */
	private int limit = 0;
	
	
	
	/**
	 * Values are stored as given; no check that count stays within limit.
	 */
	public AdsChannelData(int channelId, int count, int limit) {
		this.chnannel = channelId;
		this.count = count;
		this.limit = limit;
	}
	
	/**
	 * Fields are read in order Channel, Count, Limit; if a key is missing or not an int, the
	 * exception is only logged, so later fields keep their defaults (channel -1, count 0, limit
	 * 0).
	 */
	public AdsChannelData(JSONObject data) {
		
		try {
			this.chnannel = data.getInt("Channel");
			this.count = data.getInt("Count");
			this.limit = data.getInt("Limit");
		}
		catch (Exception ex) {
			SolbedorUtil.Log("AdsChannelData" + ex.toString());
		}
	}
	
	
	/**
	 * @return the chnannel
	 */
	public int getChnannel() {
		return chnannel;
	}
	
	/**
	 * @param chnannel the chnannel to set
	 */
	public void setChnannel(int chnannel) {
		this.chnannel = chnannel;
	}
	
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}
	
	/**
	 * @param limit the limit to set
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	
}
