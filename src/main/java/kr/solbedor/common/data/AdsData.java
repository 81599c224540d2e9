package kr.solbedor.common.data;

import kr.solbedor.sdk.Util.SolbedorUtil;

import org.json.JSONObject;

/**
 * 
 *SDK 초기화 Response의 AdUrl 항목 하나를 담아두기 위한 Data class
 *
 */
public class AdsData {

	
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
	 * Type 정보
	 */
	private String type = null;
	
	
	/**
	 * Url 정보
	 */
	private String url = null;


	/**
	 * If Type or Url is missing, the exception is logged and that field stays null.
	 */
	public AdsData(JSONObject data) {
		
		try {
			this.type = data.getString("Type");
			this.url = data.getString("Url");

		}
		catch (Exception ex) {
			SolbedorUtil.Log("AdsData" + ex.toString());
		}
	}


	/**
	 * @return the type
	 */
	public String  getType() {
		return type;
	}


	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	
	
}
