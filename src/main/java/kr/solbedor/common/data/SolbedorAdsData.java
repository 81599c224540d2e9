package kr.solbedor.common.data;

import java.util.ArrayList;

import kr.solbedor.sdk.Util.SolbedorUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *SDK 초기화 요청의 Response 결과값을 담아두기 위한 Data class
 *
 */
public class SolbedorAdsData {

    //"ResultCode": 9999,
    //"Certification_Status": true,
    //"Seq": 12345,
	
	/**
	 * 실패 시 1이상의 값.
	 */
	private int resultCode = -1;
	
	
	/**
	 * Certification 코드 유효 상태
	 */
	private boolean certCode = false;
	
	
	/**
	 * 텐핑 ID
	 */
	private int seq = 0;
	
	
	//"AdUrl": [
    //        {
	//            "Type": "video",
	//            "Url": "http://www.naver.com/video.html"
    //        },
    //        {
	//            "Type": "shorturl",
	//            "Url": "http://www.naver.com/a.html"
    //        },
    //        {
	//            "Type": "terms",
	//            "Url": "http://www.naver.com/b.html"
    //        },
    //        {
	//            "Type": "mobile",
	//            "Url": "http://www.naver.com/c.html"
    //        },
    //        {
	//            "Type": "web",
	//            "Url": "http://www.naver.com/d.html"
    //        }
    //],
	/**
	 * AdsData Array
	 */
	private ArrayList<AdsData> adUrlArr = new ArrayList<AdsData>();
	
	//"AdChannel": [
    //        {
	//            "Channel": 0,
	//            "Count": 0,
	//            "Limit": 0
    //		  },
	//        {
	//            "Channel": 10,
	//            "Count": 10,
	//            "Limit": 100
    //		  },
	//        {
	//            "Channel": 20,
	//            "Count": 123,
	//            "Limit": 456
    //		  }
    //	]
	private ArrayList<AdsChannelData> adChannelArr = new ArrayList<AdsChannelData>(); 
	
	/**
	 * JSONObject를 이용해서 Member변수를 초기화 한다.
	 * @param data json 객체
	 */
	public SolbedorAdsData(JSONObject data) {
		
		// ResultCode, Certification_Status, Seq and AdUrl share one try block, so the first
		// missing key skips every later one here. A missing Certification_Status leaves certCode
		// false, which callers treat as an invalid certification.
		try {
			this.resultCode = data.getInt("ResultCode");
			this.certCode = data.getBoolean("Certification_Status");
			this.seq = data.getInt("Seq");
			
			JSONArray jsonArry = data.getJSONArray("AdUrl");
			
			for (int i = 0; i < jsonArry.length(); ++i) {
				// The cast throws if an AdUrl element is not an object; entries added before it
				// are kept.
				JSONObject adsObj = (JSONObject) jsonArry.get(i);
				adUrlArr.add(new AdsData(adsObj));
			}
		}
		catch (Exception ex) {
			SolbedorUtil.Log("SolbedorAdsData..." + ex.toString());
		}

		/**
		 * ChannelArray data parsing
			  "AdChannel": [
		        {
			            "Channel": 0,
			            "Count": 0,
			            "Limit": 0
		        },
		        {
			            "Channel": 10,
			            "Count": 20,
			            "Limit": 100
		        },
		        {
			            "Channel": 20,
			            "Count": 123,
			            "Limit": 456
		        }
		]
		 */
		JSONArray channelArr = null;
		// AdChannel is parsed in its own try block so it still loads when the block above failed.
		// Only JSONException is caught here, so a ClassCastException from a non-object element
		// escapes the constructor.
		try {
			channelArr = data.getJSONArray("AdChannel");
			for (int i = 0; i < channelArr.length(); ++i) {
				JSONObject adsObj = (JSONObject) channelArr.get(i);
				adChannelArr.add(new AdsChannelData(adsObj));
			}
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @return the resultCode
	 */
	public int getResultCode() {
		return resultCode;
	}



	/**
	 * @return the certCode
	 */
	public boolean isCertCode() {
		return certCode;
	}

	/**
	 * @return the seq
	 */
	public int getSeq() {
		return seq;
	}


	/**
	 * @return the adUrlArr
	 */
	public ArrayList<AdsData> getAdUrlArr() {
		return adUrlArr;
	}
	
	/**
	 * Returns the first entry whose type equals the argument, or null if none matches. An entry
	 * whose Type failed to parse has a null type and makes the equals call throw.
	 */
	public AdsData getAdsData(String type) {
		AdsData adsData = null;
		for (AdsData data : adUrlArr) {
			if (data.getType().equals(type)) {
				adsData = data;
				break;
			}
		}
		return adsData;
	}
	
	/**
	 * @return the adChannelArr
	 */
	public ArrayList<AdsChannelData> getAdChannelArr() {
		return adChannelArr;
	}
}
