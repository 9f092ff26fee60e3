/*
 * Puts an in-memory cache, keyed by name, in front of one of two stores: cookies when
 * initializeCookies() set a base URI, files otherwise. initializeCookies() must therefore run
 * before the first load or save, or the files are used. load() fills the cache the first time a
 * name is asked for and stores a missing result as null, so later loads of that name skip the
 * store. With cookies, save() writes at once; with files, it only marks the name until
 * flushCache() runs. Every method that touches the cache is synchronized on the class.
 */
package CydaRix;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

//===============================================================================================
// Small named blobs of data that outlast the program (the high scores). The window program keeps
// each name as a file in a folder under the user's home, written out by flushCache(). An applet
// keeps them as browser cookies for its document base, written at once, since nothing flushes an
// applet.
public class Storage
{
    private static final String kFolderName = ".CydaRix";
    /**
     * One year in seconds: 365*24*60*60 = 31,536,000.
     */
    private static final int kCookieMaxAge = 365*24*60*60;

    /**
     * A name can map to null, which records that nothing was stored under it.
     */
    private static final Map<String, byte[]> kCache = new HashMap<String, byte[]>();
    /**
     * Names saved in file mode but not yet written.
     */
    private static final HashSet<String> kChanged = new HashSet<String>();
    private static URI kCookieBase = null;  // set for an applet


    // Keep the data in the browser's cookies for this applet's page.
    public static void initializeCookies( Applet applet ) {
        try {
            // If this throws, kCookieBase stays null and storage falls back to files.
            kCookieBase = applet.getDocumentBase().toURI();
        }
        catch ( Exception ex ) {
            if ( Env.debugMode() ) System.out.println( "Storage: no document base: " + ex );
        }
    }

    // The bytes saved under the name, or null.
    public static synchronized byte[] load( String name ) {
        // Tests containsKey rather than get, so a cached null still counts as looked up.
        if ( !kCache.containsKey( name ) )
            kCache.put( name, (kCookieBase != null) ? readCookie( name ) : readFile( name ) );
        byte[] data = kCache.get( name );
        // Each caller gets a copy, so changing the array returned leaves the cache alone.
        return (data == null) ? null : data.clone();
    }

    public static synchronized void save( String name, byte[] data ) {
        // A null data array throws NullPointerException here, before anything is cached.
        kCache.put( name, data.clone() );
        if ( kCookieBase != null )
            writeCookie( name, data );
        else
            kChanged.add( name );
    }

    // Write out every name saved since the last flush.
    public static synchronized void flushCache() {
        // A name whose write fails is logged and still cleared below, so it is written again only
        // after another save.
        for ( String name : kChanged ) {
            try {
                File folder = new File( System.getProperty( "user.home" ), kFolderName );
                folder.mkdirs();
                Files.write( new File( folder, name ).toPath(), kCache.get( name ) );
            }
            catch ( IOException ex ) {
                if ( Env.debugMode() ) System.out.println( "Storage: cannot write " + name + ": " + ex );
            }
        }
        kChanged.clear();
    }


    private static byte[] readFile( String name ) {
        File file = new File( new File( System.getProperty( "user.home" ), kFolderName ), name );
        try {
            // A missing file gives null, the same as a name never saved.
            return file.exists() ? Files.readAllBytes( file.toPath() ) : null;
        }
        catch ( IOException ex ) {
            if ( Env.debugMode() ) System.out.println( "Storage: cannot read " + name + ": " + ex );
            return null;
        }
    }

    private static byte[] readCookie( String name ) {
        CookieHandler handler = CookieHandler.getDefault();
        if ( handler == null )
            return null;
        try {
            Map<String, List<String>> headers = handler.get( kCookieBase, Collections.<String, List<String>>emptyMap() );
            // A header such as "a=1; b=2" is split on ';' and then on the first '=', so a value
            // may itself contain '='.
            for ( String header : headers.getOrDefault( "Cookie", Collections.<String>emptyList() ) ) {
                for ( String cookie : header.split( ";" ) ) {
                    String[] pair = cookie.trim().split( "=", 2 );
                    // Quotes around the value are removed before decoding.
                    if ( pair.length == 2 && pair[0].equals( name ) )
                        return Base64.getUrlDecoder().decode( pair[1].replace( "\"", "" ) );
                }
            }
        }
        catch ( Exception ex ) {
            if ( Env.debugMode() ) System.out.println( "Storage: cannot read cookie " + name + ": " + ex );
        }
        return null;
    }

    private static void writeCookie( String name, byte[] data ) {
        CookieHandler handler = CookieHandler.getDefault();
        if ( handler == null )
            return;
        // URL-safe Base64 without padding keeps the value free of '=', ';' and quotes, so
        // readCookie can split the header safely.
        String cookie = name + "=" + Base64.getUrlEncoder().withoutPadding().encodeToString( data ) +
                        "; Max-Age=" + kCookieMaxAge;
        try {
            handler.put( kCookieBase, Collections.singletonMap( "Set-Cookie", Collections.singletonList( cookie ) ) );
        }
        catch ( IOException ex ) {
            if ( Env.debugMode() ) System.out.println( "Storage: cannot write cookie " + name + ": " + ex );
        }
    }
}
