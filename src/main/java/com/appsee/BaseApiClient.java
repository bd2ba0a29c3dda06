/*
 * Base for clients that upload binary recordings and exchange JSON with a remote service;
 * subclasses supply the transport through executeUpload, executeJson and shutdown. postBinary,
 * sendJsonRequest and sendJson each format the API key into an endpoint template and delegate to
 * the transport. buildSignedPayload lets subclasses build a multipart body, and parseResponse
 * turns a reply into a JSONObject or throws when the reply carries an error field. Certificate
 * pinning compares the first 32 hex characters of each certificate's public key with a set filled
 * in the constructor.
 */
package com.appsee;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseApiClient {

	/**
	 * verifyPinnedCertificates accepts a chain as soon as one certificate's key prefix is in this
	 * set.
	 */
	Set<String> pinnedKeyHashes = new HashSet<String>();


	// Public key hash prefixes of the pinned certificates
	BaseApiClient() {
		 // Lookup is an exact, case-sensitive string match, so entries must have the same form
		 // that Hex.toHex produces.
		 pinnedKeyHashes.add(BitmapCanvasHolder.decodeString("") );
		 pinnedKeyHashes.add(DurationTracker.xorDecode(""));
		 pinnedKeyHashes.add(BitmapCanvasHolder.decodeString(""));
		 pinnedKeyHashes.add(DurationTracker.xorDecode(""));
		 pinnedKeyHashes.add(BitmapCanvasHolder.decodeString(""));
		 pinnedKeyHashes.add(DurationTracker.xorDecode(""));
	}

	// Builds a multipart body: one part per field, then the binary content
	byte[] buildSignedPayload(byte[] audioData, int audioLength, String contentType, Map<String,String> fields, String boundary ) {
		// 550 is only an initial capacity, and the builder grows as needed.
		StringBuilder result = new StringBuilder(550);
		// HashMap iteration order is not fixed, so the order of the parts in the body can vary
		// from call to call.
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			result.append( DurationTracker.xorDecode("") );
			result.append( boundary );
			result.append( BitmapCanvasHolder.decodeString("") );
			result.append( DurationTracker.xorDecode("") );
			result.append(entry.getKey());
			result.append( BitmapCanvasHolder.decodeString("") );
			result.append(entry.getValue());
			result.append( DurationTracker.xorDecode("") );
		}
		// After the field parts, one more boundary header opens the binary part and declares
		// contentType.
		result.append( BitmapCanvasHolder.decodeString("") );
		result.append(boundary).append( DurationTracker.xorDecode("") );
		result.append( BitmapCanvasHolder.decodeString("") );
		result.append(contentType).append( DurationTracker.xorDecode("") );
		result.append( BitmapCanvasHolder.decodeString("") );

		// The closing text is built separately so it can go after the raw bytes, which never pass
		// through the StringBuilder.
		String headerBoundary = String.format(DurationTracker.xorDecode(""), boundary );
		byte[] prefix = Hex.toBytes(result.toString());
		byte[] postfix = Hex.toBytes(headerBoundary);
		// Only the first audioLength bytes of audioData are copied, so the array may be larger
		// than the payload. An audioLength above audioData.length makes arraycopy throw. Example:
		// a 200-byte prefix, audioLength 1000 and a 40-byte postfix give 1240 bytes, with the
		// audio at offset 200 and the postfix at 1200.
		byte[] binaryContent = new byte[prefix.length + audioLength + postfix.length];
		System.arraycopy( prefix, 0, (Object) binaryContent, 0, prefix.length);
		System.arraycopy( audioData, 0, binaryContent, prefix.length, audioLength);
		System.arraycopy( postfix, 0, binaryContent, prefix.length + audioLength, postfix.length);
		return binaryContent;
	}
	/**
	 * Sent with every request through addCommonFields.
	 */
	static String sdkVersion = "";


	/**
	 * Returns true for the first certificate whose key prefix is pinned. When none matches, or a
	 * step throws, non-strict mode returns false. Strict mode throws SSLPeerUnverifiedException,
	 * whose message lists the prefix and subject of each certificate checked before that point.
	 * When strict, an empty chain also ends in that exception.
	 */
	protected boolean verifyPinnedCertificates( Certificate[] certs, boolean strict) throws SSLPeerUnverifiedException {
		// Sized at 512 characters per certificate as a starting capacity.
		StringBuilder logger = new StringBuilder( certs.length * 512 );
		logger.append(BitmapCanvasHolder.decodeString(""));
		try {
			for (Certificate cert : certs) {
				// A certificate that is not X.509 throws ClassCastException here, which the catch
				// below handles.
				X509Certificate x509cert = (X509Certificate) cert;
				// A hex string shorter than 32 characters makes substring throw, which also lands
				// in the catch.
				String hex = Hex.toHex(x509cert.getPublicKey().getEncoded()).substring(0, 32);
				logger.append( String.format(DurationTracker.xorDecode(""), hex,x509cert.getSubjectDN() ) );
				if (pinnedKeyHashes.contains( hex ) ) {
					return true;
				}
			}
			if (!strict) {
				return false;
			}
		} catch( Exception e ) {
			ErrorLogger.logException(e, BitmapCanvasHolder.decodeString("") );
			if (!strict) {
				return false;
			}
		}
		// Reached only in strict mode, after no match or after a caught exception.
		throw new SSLPeerUnverifiedException(logger.toString() );
	}


	/**
	 * The two long values are sent as decimal strings beside fileName, and the timeout comes from
	 * ConfigManager.
	 */
	public JSONObject postBinary(byte []data, int dataLength, String fileName, String boundary, long timestamp, long time ) throws Exception {

		String endpoint= String.format( BitmapCanvasHolder.decodeString(""), Appsee.apiKey );
		Map<String, String> postFields = new HashMap<String, String>();
		postFields.put( DurationTracker.xorDecode(""), fileName);
		postFields.put( BitmapCanvasHolder.decodeString(""), Long.toString( timestamp) );
		postFields.put( DurationTracker.xorDecode(""), Long.toString( time) );
		return executeUpload(endpoint, data, dataLength, 	boundary, postFields, ConfigManager.getInstance().getTimeout());
	}

	abstract protected JSONObject executeUpload( String endpoint, byte []data, int dataLength, String boundary, Map<String,String> postFields, int timeout ) throws Exception;


	/**
	 * Writes five shared entries into the caller's map and overwrites any values already stored
	 * under those keys. One entry is always the empty string.
	 */
	void addCommonFields(HashMap<String, String> ret) {
		ret.put( DurationTracker.xorDecode(""),ConfigManager.getInstance().getEndpointUrl() );
		ret.put( BitmapCanvasHolder.decodeString(""), ConfigManager.getInstance().getUserId());
		ret.put( DurationTracker.xorDecode(""), Appsee.apiKey);
		ret.put( BitmapCanvasHolder.decodeString(""), "");
		ret.put( DurationTracker.xorDecode(""), sdkVersion);
	}

	abstract public void shutdown();
	/**
	 * sendJson below follows the same path with its own endpoint template.
	 */
	public JSONObject sendJsonRequest(JSONObject data, int timeoutSeconds) throws Exception {
		String endpoint =  String.format( BitmapCanvasHolder.decodeString(""), Appsee.apiKey );
		return executeJson( endpoint, data, timeoutSeconds );
	}

	public JSONObject sendJson( JSONObject jsonParams, int timeOutSeconds ) throws Exception {
		String endpoint =  String.format( BitmapCanvasHolder.decodeString(""), Appsee.apiKey );
		return executeJson( endpoint, jsonParams, timeOutSeconds );
	}

	protected abstract JSONObject executeJson( String uriFormat, JSONObject jsonParams, int timeOutSeconds ) throws Exception;

	protected JSONObject parseResponse( String json ) throws JSONException, IllegalArgumentException {
		JSONObject responseJson = new JSONObject( json );
		// With a null default, optString gives null when the key is absent, so only a reply that
		// carries the error field throws, with its text as the message.
		String errorMsg = responseJson.optString( DurationTracker.xorDecode(""), null);
		if( errorMsg != null )
			throw new IllegalArgumentException( errorMsg );
		return responseJson;
	}

}
