package kr.solbedor.common.network;

import kr.solbedor.common.data.SolbedorAdsData;

/**
 * AsyncHttpRequest에 의해 이미지다운로드 or 텍스트 다운로드가 완료되었을 때 호출된다. 
 * <br/><br/>
 * AsyncHttpRequest에 의해 이미지다운로드가 완료된 경우, view객체는 ImageView/background중
 * 자기타입에 맞는 값으로 이미지를 로딩한 후 반환된다.
 *
 */
public interface RequestListener {
	
	/**
	 * 텍스트 다운로드가 완료되었을 때 호출된다.
	 * @param url		다운로드하려고 등록시킨 url
	 * @param result	다운로드받은 텍스트를 파싱한 데이터
	 * */
	void onStringRequestCompleted(String url, SolbedorAdsData result);
	
	/**
	 * 이미지 다운로드가 완료되었을 때 호출된다.
	 * @param key		이미지를 관리하기 위한 Key
	 * @param url		다운로드하려고 등록시킨 url
	 * */
	void onDownloadRequestCompleted(String key, String url);
	
	/**
	 * 문자열/이미지 다운로드 중 에러가 발생했을 때 호출된다.
	 * @param url		다운로드하려고 등록시킨 url
	 * @param result	에러 메시지 (없으면 null)
	 * */
	void onRequestError(String url, String result);
}
