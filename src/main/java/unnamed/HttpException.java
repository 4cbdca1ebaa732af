package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * same as IOException but designed to store Http responses from a server.
 */

public final class HttpException extends IOException{
	
	public int code;
	public String url;
	
	public HttpException(int code,String url,Hashtable headers){
		
		super("Http error "+code);
		
		this.code=code;
		
		this.url=url;
		
		System.out.println("StreamException");
		
	} 
	
	public final String toString(){
		return "HTTP_RESPONSE_"+this.code;
	}
	
}
