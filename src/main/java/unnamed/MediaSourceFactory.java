package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;

/**
 * MediaSourceFactory is responsible for creating sources -- MediaItem objects --
 * from URLs. This involves a number of tasks:
 * <ul>
 * <li>Playlist handling. When the resource is a playlist, creates a new
 * playlist on the given destination and opens each listed url into it.
 * <li>Metadata handling. Otherwise reads the track metadata, first over plain
 * HTTP and, if that fails, over an Icecast socket connection.
 * </ul>
 * 
 */
public final class MediaSourceFactory
{
    
    static
    {
        new BackCommandListener();
    }
    
    /** 
     * Open a source given the url, destination playlist and name.
     * @param url the url to open
     * @param destination the playlist the new item is added to
     * @param name the name given to a playlist created from the url
     * @return MediaItem - Mp3Metadata or Playlist, or null if nothing could be read
     */
    public static MediaItem openSource(String url, Playlist destination, String name) throws HttpException
    {
        Mp3Metadata target = null;
        Logger.debug("XMX60XMX" + url + "XMX61XMX" + destination.name);
        
        // Check for a playlist
        final MediaList playlist = fetchPlaylist(url, null);
        if(playlist != null && playlist.size() > 0)
        {
            // It was a playlist
            Logger.debug("XMX62XMX" + playlist.size() + "XMX63XMX");            
            
            Track urls = playlist.iterator();
            
            // Create new playlist, iterate items
            Playlist newPlaylist = new Playlist(url);
            
            newPlaylist.name = name;
            
            destination.addItem(newPlaylist, true);
            
            // Iterate tracks, opening each into the new playlist            
            int idx = 0;
            while(urls.hasNext())
            {
                idx++;
                String trackUrl = (String) urls.next();
                MediaSourceFactory.openSource(trackUrl, newPlaylist, name + "_" + idx);
            }
            
                    
            // Done handling playlist
            return newPlaylist;
        }
        
        // Try HTTP as static MP3 first
        try
        {
            Mp3Metadata metadata = new Mp3Metadata(url);
            TagSource input = openHttpStream(url, null);
            try
            {
                metadata.readTag(input, -1);
            }
            finally
            {
                input.close();
            }
            Logger.debug(metadata.getTitle() + "XMX64XMX" + metadata.path + "XMX65XMX" + metadata.info);
            target = metadata;
        }
        catch(IOException e)
        {
            Logger.error("XMX66XMX" + e.getMessage());
        }
        
        
        // Try Icecast if the previous attempt failed
        if(target == null)
        {
            try
            {
                Mp3Metadata metadata = new Mp3Metadata(url);
                TagSource input = openIcecastStream(url, (byte) 0);
                try
                {
                    metadata.readTag(input, -1);
                }
                finally
                {
                    input.close();
                }
                Logger.debug(metadata.getTitle() + "XMX67XMX" + metadata.path + "XMX68XMX" + metadata.info);
                target = metadata;
            }
            catch(IOException e)
            {
                Logger.error("XMX69XMX" + e.getMessage());
            }
            
        }
        
        Runtime.getRuntime().gc();
        
        // If target was created, add it
        if(target != null)
        {   
            if(destination.id == 0)
            {
                Mp3Player.instance.playlists.getTargetList(false).addItem(target, true);
            }
            else
            { 
                destination.addItem(target, true);
            }
        }
        else
        {
            Logger.debug("XMX70XMX" + target);
        }
        
        return target;
    }
    
    
    /**
     * Reads a playlist from the given url. Closes the connection when done. If fails, returns null;
     * If the content-type is not a supported playlist type, returns null;
     * (Supported types: 
     * "audio/x-scpls", 
     * "audio/x-mpegurl")
     * HTTP errors are passed on to the caller.
     *  
     * @param url the playlist url
     * @param props unused
     * @return the list of urls, or null
     */
    private static IndexedList fetchPlaylist(String url, Hashtable props) throws HttpException
    {
        HttpConnection connection = null;
        IndexedList list = null;
        
        try
        {
            if(url == null || "".equals(url))
            {
                Logger.error("XMX71XMX");
                return null;
            }
            
            try
            {
                connection = openHttpConnection(url, null);
                list = readPlaylistResponse(connection);
            }
            catch(HttpException e)
            {
                throw e;
            }
            catch(IOException e)
            {
                Logger.error("XMX72XMX" + url);
            }
    
        }
        finally
        {
            if(connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return list;
    }

    /** Reads a playlist response from the connection. */
    private static IndexedList readPlaylistResponse(HttpConnection connection) throws IOException
    {
        // Playlist?
        IndexedList list = null;
        InputStream in = null;

        try
        {
            String contentType = connection.getHeaderField("Content-Type");
            Logger.debug("XMX73XMX" + contentType);
            boolean playlist = false;
            if(((contentType = connection.getHeaderField("Content-Type")) != null) && (contentType.equals("audio/x-scpls") || contentType.equals("audio/x-mpegurl")))
            {
                playlist = true;
            }
            if(playlist)
            {
                list = parsePlaylistUrls(readStreamToString(in = connection.openInputStream()));
                if(in != null)
                {
                    in.close();
                }
            }
        }
        catch(Exception e)
        {
            if(e instanceof IOException)
            {
                if(in != null)
                {
                    in.close();
                }
                if(e instanceof HttpException)
                {
                    throw (HttpException) e;
                }
                throw (IOException) e;
            }
        }

        return list;
    }

    private static String readStreamToString(InputStream in) throws IOException
    {
        byte[] data = new byte[0];
        byte[] buffer = new byte[1024];
        int length = 0;

        do
        {
            length = in.read(buffer);

            if(length > 0)
            {
                byte[] newData = new byte[data.length + length];

                System.arraycopy(data, 0, newData, 0, data.length);
                System.arraycopy(buffer, 0, newData, data.length, length);

                data = newData;
            }
        }
        while(length != -1);

        return new String(data);
    }

    /** Parses the playlist urls. */
    private static IndexedList parsePlaylistUrls(String data)
    {
        System.out.println("data:" + data);
        Tokenizer tokenizer = new Tokenizer(data, "\n");
        Vector list = new Vector();
        while(tokenizer.hasMoreTokens())
        {
            String line = tokenizer.nextToken();
            if(line.indexOf("http://") != -1 && (!line.startsWith("#") || line.toLowerCase().startsWith("file")))
            {
                list.addElement(line.substring(line.indexOf("http://")).trim());
            }
        }
        IndexedList itemList = new IndexedList();
        itemList.addAll(list);
        return itemList;
    }
    
    /** 
     * Opens the given url as an http connection. If the response is OK, returns
     * the HttpConnection. Otherwise, closes, and throws an HttpException with 
     * the response code, url and response headers.  
     */
    private static HttpConnection openHttpConnection(String uri, Hashtable headers) throws IOException
    {
        if(uri.startsWith("http://") == false)
        {
            uri = "http://" + uri;
        }
        HttpConnection connection = (HttpConnection) Connector.open(uri, Connector.READ_WRITE);
        
        Logger.debug("XMX74XMX" + uri);
       
        connection.setRequestMethod(HttpConnection.GET);
        
        if(headers != null)
        {
            Enumeration keys = headers.keys();
            while(keys.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                connection.setRequestProperty(key, (String) headers.get(key));
            }
        }
        
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Accept", "text/html, text/plain, audio/mpeg, audio/mp3, audio/mpeg3, audio/mpg3, audio/x-scpls, audio/x-mpegurl");
        
        int responseCode;
        try
        {
            responseCode = connection.getResponseCode();
        }
        catch(IOException e)
        {
            connection.close();
            throw e;
        }
        Logger.debug("XMX75XMX" + responseCode);
        switch(responseCode)
        {
            case HttpConnection.HTTP_OK:
                return connection;
            default:
                
                int i = 0; String key = null;
                Hashtable respHeaders = new Hashtable();
                
                while((key = connection.getHeaderFieldKey(i++)) != null)
                {
                    Logger.debug("XMX76XMX" + key + "XMX77XMX" + connection.getHeaderField(key));
                    
                    respHeaders.put(key, connection.getHeaderField(key));
                }
                
                connection.close();
                throw new HttpException(responseCode, uri, respHeaders);
        }
    }
    
    public static TagSource openFileStream(String url) throws IOException
    {
        FileConnection connection;
        InputStream in;
        
        try
        {
            in = (connection = (FileConnection) Connector.open(url, Connector.READ)).openInputStream();
            Logger.debug("XMX78XMX");
        }
        catch(Exception e)
        {
            Logger.error("XMX79XMX" + url);
            try
            {
                in = (connection = (FileConnection) Connector.open(UrlCodec.encode(url), Connector.READ)).openInputStream(); 
                Logger.debug("XMX80XMX");
            }
            catch(Exception e2)
            {
                Logger.error("XMX81XMX" + UrlCodec.encode(url));
                throw new IOException(e2.getMessage());
            }
        }
        
        return new TagSource(connection, in, null, (byte) 1);
    }
    
    public static TagSource openHttpStream(String url, Hashtable headers) throws IOException
    {
        HttpConnection connection;
        InputStream in;
        
        connection = openHttpConnection(url, null);
        String contentType = connection.getHeaderField("Content-Type");
        in = connection.openInputStream();
        
        if(contentType == null || contentType.length() == 0)
        {
            if(url.lastIndexOf('.') > (url.length() - 5))
            {
                contentType = AudioTrack.getMimeType(url.substring(url.lastIndexOf('.') + 1));
            }
        }
        
        return new TagSource(connection, in, contentType, (byte) 1);
    }
    
    /**
     * Opens a socket to an Icecast server and sends the stream request.
     * @param url the stream url
     * @param format unused
     * @return the tag source reading the stream
     */
    public static TagSource openIcecastStream(String url, byte format) throws IOException
    {
        Logger.debug("XMX82XMX" + url + "XMX83XMX" + 0);
        
        // Divide host and path portions
        String host, path;
        if(url.indexOf("/", 7) != -1)
        {
            host = url.substring(0, url.indexOf("/", 7));
            path = url.substring(host.length());
        }
        else
        {
            host = url;
            path = "/";
        }
        
        if(host.startsWith("http://"))
        {
            host = host.substring(7);
        }
        if(host.startsWith("socket://") == false)
        {
            host = "socket://" + host;
        }
        
        String hostname = host.substring(host.indexOf("://") + "://".length());
        if(hostname.indexOf(":") == -1)
        {
            host = host + ":80";
        }
        
        // Connect to the host
        SocketConnection connection = (SocketConnection) Connector.open(host, Connector.READ_WRITE, true);
        
        connection.setSocketOption(SocketConnection.DELAY,    0);      
        connection.setSocketOption(SocketConnection.LINGER,   0);      
        connection.setSocketOption(SocketConnection.KEEPALIVE,1);      
        
        // Build the icecast request
        
        OutputStream out = connection.openOutputStream();
        
        String requestHeaders = 
            "GET " + path + " HTTP/1.1\r\n"
            + "Host:" + hostname + "\r\n"
            + "Icy-MetaData:1\r\n"
            + "x-audiocast-udpport:6000\r\n\r\n";
        out.write(requestHeaders.getBytes());
        out.flush();
        
        return new TagSource(connection, connection.openInputStream(), null, (byte) 2);
    }

}
