package com.talnofen.gpr.service;

import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.ServiceReturn;

import java.util.List;

public class ImageTransmitService extends AbstractRESTService {

	public static final String CLASS_NAME = "ImageTransmitService";

	public static int offset = 0;

	public ImageTransmitService(String authToken) throws GPRException{
		this.token = authToken;
	}


	@Override
	protected List<? extends ServiceReturn> getParseJson(String... args)
			throws GPRException {
		
		// This service only uploads. getParseJson always returns null, so callers must not iterate
		// its result.
		return null;
	}
	
	
	/**
	 * Sends a "image" multi-part form data as Http post to a server url specified. The image can be any "file"
	 * 
	 * Requires an authentication token for the httpclient to post it along the http post request.
	 * 
	 * throws GPR exception if there is a communication issue
	 * 
	 *
	 * @param url
	 *            url to post the image to
	 * @param imageFileWithPath
	 *            path of the image file
	 * @return the result of the http post
	 * @throws AuthenticationException
	 */
	public boolean sendImageAsHttpPost(final String url, final String imageFileWithPath) throws
			GPRException, AuthenticationException {
		// Posts with the token given to the constructor. The target URL comes from the caller, not
		// from this class.
		return HttpClientUtil.sendImageAsHttpPost(url, imageFileWithPath, token);
	}

}
