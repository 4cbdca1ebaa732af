package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * same as IOException but designed to store Http responses from a server.
 */

public final class HttpException extends IOException{
	
	public int code;
	public String body;
	
	public HttpException(int code,String body,Hashtable headers){
		
		super("Http error "+code);
		
		this.code=code;
		
		this.body=body;
		
		System.out.println("StreamException");
		
	} 
	
	public final String toString(){
		return "HTTP_RESPONSE_"+this.code;
	}
	
}
