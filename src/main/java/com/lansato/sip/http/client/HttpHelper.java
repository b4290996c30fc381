/*
 * Sends JSON or file bodies to a server with Commons HttpClient and wraps each reply as a JSON
 * object. Each public static method builds a fresh client and method on every attempt, adds
 * Accept, Cookie or custom headers, and executes the request. On a 401 reply, all methods except
 * the file upload ask Authenticate for an Authorization value and execute the same method once
 * more. Transport failures are retried up to RETRY_TIME attempts with a one-second pause, and the
 * connection is released after every attempt. The returned object holds "body" (the parsed reply)
 * and "status" (the last status code), or is empty when the reply is not a JSON object.
 */
package com.lansato.sip.http.client;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the only shared state is the constants, so concurrent calls never
 * share a client or a method object.
 */
public class HttpHelper {
	/**
	 * These credentials are handed to Authenticate only after a 401 reply; requests that never see
	 * a 401 do not use them.
	 */
	private static final String AUTHENTICATE_USERNAME = "YOUR_USERNAME";
	private static final String AUTHENTICATE_PASSWORD = "YOUR_PASSWORD";
	/**
	 * Maximum number of attempts when executing throws HttpException or IOException; the single
	 * re-send after a 401 is not counted here.
	 */
	private static final int RETRY_TIME = 3;

    /**
     * 模拟post表单请求服务器
     */
    public static JSONObject httpPost(String host, String uri,
            JSONObject jsonObject) {
        // Declared outside the loop so the finally block can release whichever attempt just ran;
        // host and uri are joined as-is, so one of them must supply the separating slash.
        PostMethod postMethod = null;
        RequestEntity requestEntity;
        HttpClient httpClient;
        // time counts failed attempts and drives the loop condition; statusCode stays 0 and result
        // stays "" unless an execution returns.
        int time = 0;
        int statusCode = 0;
        String result = "";
        
        do {
            try {
                // 取得HttpClient实例
                httpClient = new HttpClient();
                // 创建method对象，并给定需要访问的URL
                postMethod = new PostMethod((host + uri));
                Log.e("", "POST请求地址:" + host + uri);
                // A null jsonObject throws NullPointerException here, and no catch below handles
                // it, so it escapes the method.
                Log.e("", "请求Json:" + jsonObject.toString());
                // 设置表单内容 
                requestEntity = new StringRequestEntity(jsonObject
                        .toString(), "text/json", "UTF-8");
                postMethod.addRequestHeader("Accept", "text/json");
                postMethod.setRequestEntity(requestEntity);
                // 执行post请求,并接收结果
                statusCode = httpClient.executeMethod(postMethod);

                // The Authorization value is built from postMethod, the bare uri (not host) and
                // the credentials, then the same method is executed again; the second status and
                // body are kept whatever they are, with no further 401 check.
                if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                            String authorization = (Authenticate
                                    .getAuthenticateHeader(postMethod, uri,
                                            AUTHENTICATE_USERNAME,
                                            AUTHENTICATE_PASSWORD))
                                    .toString();
                            postMethod.addRequestHeader("Authorization",
                                    authorization);

                            statusCode = httpClient
                                    .executeMethod(postMethod);
                            result = postMethod.getResponseBodyAsString();
                            break;
                } else {
                    // Any other status, 4xx and 5xx included, is final; only thrown exceptions
                    // lead to a retry.
                    result = postMethod.getResponseBodyAsString();
                    break;
                }

            } catch (UnsupportedEncodingException e) {
            	// This catch must come before IOException, its superclass, or the compiler rejects
            	// it as unreachable; it ends the loop at once with no retry.
            	e.printStackTrace();
            	break;
            } catch (HttpException e) {
                // With RETRY_TIME 3, failures 1 and 2 wait 1000 ms and continue, which jumps to
                // the while check (still true); failure 3 skips the wait, prints, and the while
                // check then ends the loop with result still "".
                if (++time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {

                    }
                    continue;
                }
                e.printStackTrace();
                Log.e("", "循环");
            } catch (IOException e) {
                // Socket and connect failures arrive here and are retried on the same schedule as
                // HttpException.
                if (++time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {

                    }
                    continue;
                }
                e.printStackTrace();
                Log.e("", "循环");
            } finally {
                // Runs on every exit from the try, including continue and break, so each attempt's
                // connection is released before the next attempt or before parsing.
                postMethod.releaseConnection();
            }
        } while (time < RETRY_TIME);
        // Starts empty so that a failed parse still returns a non-null object.
        JSONObject resultJson = new JSONObject();
        try {
            // 读取内容
        	Log.e("", "请求结果:" + result);
            // An empty result (every attempt failed) or a reply that is not a JSON object, such as
            // an HTML error page or a JSON array, throws here before either put, so the caller
            // gets {} and the status is lost too. Example: a 500 with an HTML body returns {}, so
            // callers should check has("status").
            JSONObject bodyJson = new JSONObject(result);
            resultJson.put("body", bodyJson);
            resultJson.put("status", statusCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("", "请求结束");
        return resultJson;
    }
    
    /**
     * Uploads the file at filepath as one multipart part named after the file, retries transport
     * failures like httpPost but has no 401 step, and returns the same body/status shape.
     */
    public static JSONObject httpPostFile(String host, String uri,
        JSONObject jsonObject, String filepath) {
    PostMethod postMethod = null;
    MultipartRequestEntity multipartRequestEntity;
    RequestEntity requestEntity;
    HttpClient httpClient;
    int time = 0;
    int statusCode = 0;
    String result = "";
    
    do {
        try {
            // 取得HttpClient实例
            httpClient = new HttpClient();
            // 创建method对象，并给定需要访问的URL
            postMethod = new PostMethod(host+uri);
            Log.e("", "POST请求地址:" + host + uri);
            Log.e("", "请求Json:" + jsonObject.toString());
            File file = new File(filepath);
            // FilePart throws FileNotFoundException, an IOException, when the path does not exist,
            // so a bad path is tried three times with pauses before {} is returned.
            Part[] parts = { new FilePart(file.getName(), file)};
            multipartRequestEntity = new MultipartRequestEntity(parts, postMethod.getParams());
            // 设置表单内容 
            requestEntity = new StringRequestEntity(jsonObject
                    .toString(), "text/json", "UTF-8");
            // Copies the multipart entity's Content-Type, which carries the boundary the entity
            // writes between parts, onto the request.
            postMethod.addRequestHeader("Content-Type", multipartRequestEntity.getContentType());
            postMethod.addRequestHeader("boundary", "${bound}");
            postMethod.setRequestEntity(requestEntity);
            // Each setRequestEntity replaces the previous one, so the body sent is this multipart
            // entity.
            postMethod.setRequestEntity(multipartRequestEntity);
            // 执行post请求,并接收结果
            statusCode = httpClient.executeMethod(postMethod);

			// The reply is read whatever the status, a 401 included, since this method has no
			// authorization step.
			result = postMethod.getResponseBodyAsString();
			break;

        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        	break;
        } catch (HttpException e) {
            // Incrementing before the comparison gives the same three-attempt schedule as the
            // ++time form in the other methods.
            time++;
            if (time < RETRY_TIME) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {

                }
                continue;
            }
            e.printStackTrace();
            Log.e("", "循环");
        } catch (IOException e) {
            time++;
        	if (time < RETRY_TIME) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {

                }
                continue;
            }
            e.printStackTrace();
            Log.e("", "循环");
        } finally {
            postMethod.releaseConnection();
        }
    } while (time < RETRY_TIME);
    JSONObject resultJson = new JSONObject();
    try {
        // 读取内容
    	Log.e("", "请求结果:" + result);
        // Same parse rule as httpPost: a reply that is not a JSON object yields {} with no status.
        JSONObject bodyJson = new JSONObject(result);
        resultJson.put("body", bodyJson);
        resultJson.put("status", statusCode);

    } catch (JSONException e) {
        e.printStackTrace();
    }
    Log.e("", "请求结束");
    return resultJson;
	}

	/**
	 * Works like httpPost but adds a Cookie header carrying the caller's string exactly as given.
	 */
	public static JSONObject httpPostWithCookie(String host, String uri,
	        String cookie, JSONObject jsonObject) {
	    PostMethod postMethod = null;
	    RequestEntity requestEntity;
	    HttpClient httpClient;
	    int time = 0;
	    int statusCode = 0;
	    String result = "";
	    
	    do {
	        try {
	            // 取得HttpClient实例
	            httpClient = new HttpClient();
	            // 创建method对象，并给定需要访问的URL
	            postMethod = new PostMethod((host + uri));
	            Log.e("", "POST请求地址:" + host + uri);
	            Log.e("", "请求Json:" + jsonObject.toString());
	            // 设置表单内容 
	            requestEntity = new StringRequestEntity(jsonObject
	                    .toString(), "text/json", "UTF-8");
	            postMethod.addRequestHeader("Accept", "text/json");
	            // The cookie string is neither parsed nor encoded, so it must already be a valid
	            // Cookie header value.
	            postMethod.addRequestHeader("Cookie", cookie);
	            postMethod.setRequestEntity(requestEntity);
	            // 执行post请求,并接收结果
	            statusCode = httpClient.executeMethod(postMethod);

	            // A 401 is answered once with an Authorization header, exactly as in httpPost; the
	            // second response is final.
	            if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
	                        String authorization = (Authenticate
	                                .getAuthenticateHeader(postMethod, uri,
	                                        AUTHENTICATE_USERNAME,
	                                        AUTHENTICATE_PASSWORD))
	                                .toString();
	                        postMethod.addRequestHeader("Authorization",
	                                authorization);

	                        statusCode = httpClient
	                                .executeMethod(postMethod);
	                        result = postMethod.getResponseBodyAsString();
	                        break;
	            } else {
	                result = postMethod.getResponseBodyAsString();
	                break;
	            }

	        } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        	break;
	        } catch (HttpException e) {
	            // Retries follow the three-attempt, one-second schedule shared by every method
	            // here.
	            if (++time < RETRY_TIME) {
	                try {
	                    Thread.sleep(1000);
	                } catch (InterruptedException ex) {

	                }
	                continue;
	            }
	            e.printStackTrace();
	            Log.e("", "循环");
	        } catch (IOException e) {
	            if (++time < RETRY_TIME) {
	                try {
	                    Thread.sleep(1000);
	                } catch (InterruptedException ex) {

	                }
	                continue;
	            }
	            e.printStackTrace();
	            Log.e("", "循环");
	        } finally {
	            // Releases this attempt's connection on every path, including continue.
	            postMethod.releaseConnection();
	        }
	    } while (time < RETRY_TIME);
	    JSONObject resultJson = new JSONObject();
	    try {
	        // 读取内容
	    	Log.e("", "请求结果:" + result);
	        // A failed parse leaves resultJson empty, so neither body nor status reaches the
	        // caller.
	        JSONObject bodyJson = new JSONObject(result);
	        resultJson.put("body", bodyJson);
	        resultJson.put("status", statusCode);

	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    Log.e("", "请求结束");
	    return resultJson;
	}
	
    /**
     * PUT counterpart of httpPost, with the same headers, 401 re-send and retry loop; unlike
     * httpPost it does not log the raw reply before parsing.
     */
    public static JSONObject httpPut(String host, String uri,
            JSONObject jsonObject) {
        PutMethod putMethod = null;
        RequestEntity requestEntity;
        HttpClient httpClient;
        int time = 0;
        int statusCode = 0;
        String result = "";
        
        do {
            try {
                // 取得HttpClient实例
                httpClient = new HttpClient();
                // 创建method对象，并给定需要访问的URL
                putMethod = new PutMethod((host + uri));
                Log.e("", "PUT请求地址:" + host + uri);
                Log.e("", "请求Json:" + jsonObject.toString());
                // 设置表单内容 
                requestEntity = new StringRequestEntity(jsonObject
                        .toString(), "text/json", "UTF-8");
                putMethod.addRequestHeader("Accept", "text/json");
                putMethod.setRequestEntity(requestEntity);
                // 执行put请求,并接收结果
                statusCode = httpClient.executeMethod(putMethod);

                // The Authorization value again uses only uri, not host, and the second
                // execution's status replaces the 401.
                if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                            String authorization = (Authenticate
                                    .getAuthenticateHeader(putMethod, uri,
                                            AUTHENTICATE_USERNAME,
                                            AUTHENTICATE_PASSWORD))
                                    .toString();
                            putMethod
                                    .addRequestHeader("Authorization",
                                            authorization);

                            statusCode = httpClient.executeMethod(putMethod);
                            result = putMethod.getResponseBodyAsString();
                            break;
                } else {
                    result = putMethod.getResponseBodyAsString();
                    break;
                }

            } catch (UnsupportedEncodingException e) {
            	e.printStackTrace();
            	break;
            } catch (HttpException e) {
                // Counts this failure before checking the limit, so at most three executions are
                // attempted.
                if (++time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {

                    }
                    continue;
                }
                e.printStackTrace();
                Log.e("", "循环");
            } catch (IOException e) {
                if (++time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {

                    }
                    continue;
                }
                e.printStackTrace();
                Log.e("", "循环");
            } finally {
                // Releases the connection on every exit, so a retry always starts from a fresh
                // method and client.
                putMethod.releaseConnection();
            }
        } while (time < RETRY_TIME);
        JSONObject resultJson = new JSONObject();
        // An empty or non-object reply throws before either put, leaving the returned object
        // empty.
        try {
            // 读取内容
            JSONObject bodyJson = new JSONObject(result);
            resultJson.put("body", bodyJson);
            resultJson.put("status", statusCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("", "请求结束");
        return resultJson;
    }
    
    /**
     * PUT with a Cookie header added from the caller's string; otherwise identical to httpPut.
     */
    public static JSONObject httpPutWithCookie(String host, String uri,
            String cookie, JSONObject jsonObject) {
        PutMethod putMethod = null;
        RequestEntity requestEntity;
        HttpClient httpClient;
        int time = 0;
        int statusCode = 0;
        String result = "";
        
        do {
            try {
                // 取得HttpClient实例
                httpClient = new HttpClient();
                // 创建method对象，并给定需要访问的URL
                putMethod = new PutMethod((host+uri));
                Log.e("", "PUT请求地址:" + host + uri);
                Log.e("", "请求Json:" + jsonObject.toString());
                // 设置表单内容 
                requestEntity = new StringRequestEntity(jsonObject
                        .toString(), "text/json", "UTF-8");
                putMethod.addRequestHeader("Accept", "text/json");
                putMethod.addRequestHeader("Cookie", cookie);
                putMethod.setRequestEntity(requestEntity);
                // 执行put请求,并接收结果
                statusCode = httpClient.executeMethod(putMethod);

                // On 401 the same putMethod, still carrying its Cookie header object, gets an
                // Authorization header and is sent once more.
                if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                            String authorization = (Authenticate
                                        .getAuthenticateHeader(putMethod, uri,
                                                AUTHENTICATE_USERNAME,
                                                AUTHENTICATE_PASSWORD))
                                        .toString();
                                putMethod
                                        .addRequestHeader("Authorization",
                                                authorization);

                                statusCode = httpClient.executeMethod(putMethod);
                                result = putMethod.getResponseBodyAsString();
                                break;
                    } else {
                        result = putMethod.getResponseBodyAsString();
                        break;
                    }

            } catch (UnsupportedEncodingException e) {
            	e.printStackTrace();
            	break;
            } catch (HttpException e) {
                // The same three-attempt retry schedule applies to this PUT.
                if (++time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {

                    }
                    continue;
                }
                e.printStackTrace();
                Log.e("", "循环");
            } catch (IOException e) {
                if (++time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {

                    }
                    continue;
                }
                e.printStackTrace();
                Log.e("", "循环");
            } finally {
                putMethod.releaseConnection();
            }
        } while (time < RETRY_TIME);
        JSONObject resultJson = new JSONObject();
        // As in httpPut, the raw reply is not logged, and a parse failure returns {}.
        try {
            // 读取内容
            JSONObject bodyJson = new JSONObject(result);
            resultJson.put("body", bodyJson);
            resultJson.put("status", statusCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("", "请求结束");
        return resultJson;
    }
    
    /**
     * Sends a DELETE whose JSON travels only in the "unbind" header, with the same 401 re-send and
     * retry loop as httpPost.
     */
    public static JSONObject httpDelete(String host, String uri,
            JSONObject jsonObject) {
        DeleteMethod deleteMethod = null;
        RequestEntity requestEntity;
        HttpClient httpClient;
        int time = 0;
        int statusCode = 0;
        String result = "";
        
        do {
            try {
                // 取得HttpClient实例
                httpClient = new HttpClient();
                // 创建method对象，并给定需要访问的URL
                deleteMethod = new DeleteMethod((host + uri));
                Log.e("", "POST请求地址:" + host + uri);
                Log.e("", "请求Json:" + jsonObject.toString());
                // 请求体不会发送，JSON 通过 unbind 请求头传递
                requestEntity = new StringRequestEntity(jsonObject
                        .toString(), "text/json", "UTF-8");
                // The string entity is only constructed, never attached, but its construction can
                // still throw UnsupportedEncodingException, which ends the loop.
                deleteMethod.addRequestHeader("Accept", "text/json");
                	// Header values go out as US-ASCII, so other characters travel as JSON unicode escapes.
                	StringBuilder unbind = new StringBuilder();
                	for (char c : jsonObject.toString().toCharArray())
                		unbind.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
                	// setRequestHeader replaces any earlier unbind header instead of adding a
                	// second one.
                	deleteMethod.setRequestHeader(new Header("unbind",
                        unbind.toString()));

                // 执行delete请求,并接收结果
                statusCode = httpClient.executeMethod(deleteMethod);

                // The 401 re-send keeps the unbind header and adds Authorization built from uri
                // and the credentials.
                if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                            String authorization = (Authenticate
                                    .getAuthenticateHeader(deleteMethod, uri,
                                            AUTHENTICATE_USERNAME,
                                            AUTHENTICATE_PASSWORD))
                                    .toString();
                            deleteMethod.addRequestHeader("Authorization",
                                    authorization);

                            statusCode = httpClient
                                    .executeMethod(deleteMethod);
                            result = deleteMethod.getResponseBodyAsString();
                            break;
                } else {
                    result = deleteMethod.getResponseBodyAsString();
                    break;
                }

            } catch (UnsupportedEncodingException e) {
            	e.printStackTrace();
            	break;
            } catch (HttpException e) {
                // Same three-attempt schedule; after the last failure result is still "" and the
                // parse below yields {}.
                if (++time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {

                    }
                    continue;
                }
                e.printStackTrace();
                Log.e("", "循环");
            } catch (IOException e) {
                if (++time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {

                    }
                    continue;
                }
                e.printStackTrace();
                Log.e("", "循环");
            } finally {
                // Released on every exit from the try, before the next attempt or before parsing.
                deleteMethod.releaseConnection();
            }
        } while (time < RETRY_TIME);
        JSONObject resultJson = new JSONObject();
        try {
            // 读取内容
        	Log.e("", "请求结果:" + result);
            // Only a JSON object reply produces body and status; anything else leaves the returned
            // object empty.
            JSONObject bodyJson = new JSONObject(result);
            resultJson.put("body", bodyJson);
            resultJson.put("status", statusCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("", "请求结束");
        return resultJson;
    }
}
