/*
 * Reuses the post-detail parsing and returns this, even when the parent reports failure by
 * returning null.
 */
package com.lorsatix.newcllay.net.response;

public class NewsDetailResponse extends GroupPostDetailResponse {
	
	@Override
	public NewsDetailResponse parse(String response) {
		NewsDetailResponse retNewsDetailResponse = null ;

		try {
			super.parse(response);
			retNewsDetailResponse = this;
		}	catch (Exception e) {
		}
		
		return retNewsDetailResponse;
	}
}
