package CydaRix;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ListIterator;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

// The Resources class is a helper class for loading resources through the
// class loader, relative to the root package kRootPackageName.

public class Resources
{
    /**
     * Trailing slash is needed because file names are appended directly; class loader paths take
     * no leading slash.
     */
    protected final static String kRootPackageName = "CydaRix/";

    // valid resources - use these to index into an internal array of
    // resources
    public final static int kCollages = 0;
    public final static int kSymbolsCollages = 1;
    /**
     * Must stay one past the last index, and kResourceFiles needs one entry per index in the same
     * order.
     */
    public final static int kNumResources = kSymbolsCollages+1;
    protected final static String kResourceFiles[] = {
	"images.clg", "symbols.clg"
    };
 
    // resources are read lazily; the constructor only creates the internal
    // array for storing them
    public Resources()
    {
	// Each slot stays null until establishResource() first loads it.
	mResources = new Vector[kNumResources];
    }
 
    // return an InputStream corresponding to a pathname relative to the
    // package kRootPackageName
    public InputStream openResourceStream(String fileName)
    {
	InputStream inStream = null;
	try
	{
	    String fullPath = kRootPackageName + fileName;
	    // getResource() gives null for a missing file; the resulting NullPointerException is
	    // caught and rethrown as a RuntimeException.
	    URL r = Resources.class.getClassLoader().getResource(fullPath);
	    inStream = r.openStream();
	}
	catch (Exception ex)
	{
	    throw new RuntimeException("Resources.openResourceStream(): bad "+
		"resource "+fileName+": "+ex.getMessage());
	}
	return inStream;
    }

    // note that loading a collage by name could be pretty slow - best call 
    // here is just once to find the collage and then parcel out the 
    // resulting object from that point on
    public Collage getCollage(int resourceNumber, String collageName)
    {
	// establish the resource and list of collages
	Vector resource = establishResource(resourceNumber);

	// find the collage "collageName" from the list of collages
	ListIterator it = resource.listIterator();
	// Linear scan by name; with duplicate names the first match wins.
	Collage c;
	while (it.hasNext())
	{
	    c = (Collage) it.next();
	    if (c.getName().equals(collageName)) return c;
	}

	// we didn't find the collage
	throw new RuntimeException(
	    "Resources.getCollage(): collage \""+
		collageName+"\" not found in resource \""+
		kResourceFiles[resourceNumber]+
		"\"");
    }

    // load a sound clip from a file relative to the package
    // kRootPackageName; .ogg files are decoded by OggDecode
    public Clip loadSoundClip(String fileName) throws IOException
    {
	Clip sound = null;

	try
	{
	    String fullPath = kRootPackageName + fileName;
	    URL r = Resources.class.getClassLoader().getResource(fullPath);
	    // The check is case-sensitive, so ".OGG" goes to AudioSystem.
	    if (fileName.endsWith(".ogg"))
	    {
		try (InputStream inStream = r.openStream())
		{
		    sound = OggDecode.toClip(inStream);
		}
	    }
	    else
	    {
		try (AudioInputStream audioStream = AudioSystem.getAudioInputStream(r))
		{
		    sound = AudioSystem.getClip();
		    sound.open(audioStream);
		}
	    }
	}
	catch (Exception ex)
	{
	    // Only the message of the cause is kept, not the cause itself.
	    throw new IOException("Resources.loadSoundClip(): bad clip "+
		fileName+": "+ex.getMessage());
	}

	return sound;
    }

    // load a sound effect from a file relative to the package
    // kRootPackageName; .ogg files are decoded by OggDecode
    public SoundEffect loadSoundEffect(String fileName) throws IOException
    {
	// use AudioSystem for all our low-level stuff
	SoundEffect sound = null;
	try
	{
	    String fullPath = kRootPackageName + fileName;
	    URL r = Resources.class.getClassLoader().getResource(fullPath);
	    if (fileName.endsWith(".ogg"))
	    {
		try (InputStream inStream = r.openStream())
		{
		    sound = OggDecode.toSoundEffect(inStream);
		}
	    }
	    else
	    {
		try (AudioInputStream audioStream = 
		    AudioSystem.getAudioInputStream(r))
		{
		    Clip clip = AudioSystem.getClip();
		    clip.open(audioStream);
		    sound = new SoundEffect(clip);
		}
	    }
	}
	catch (Exception ex)
	{
	    throw new IOException("Resources.loadSoundEffect(): "+
		"could not read "+fileName+": "+ex.getMessage());
	}

	return sound;
    }

    /**
     * Loads a resource on first use and caches it; later calls return the same Vector.
     */
    protected Vector establishResource(int resourceNumber)
    {
	// check that this is a good resource number
	if (resourceNumber < 0 || resourceNumber >= kNumResources)
	    throw new RuntimeException(
		"Resources.establishResource(): bad resource "+
		"number ("+resourceNumber+")");	

	// a null resource reference means we need to read the resource
	// from its file
	if (mResources[resourceNumber] == null)
	{
	    // read in the resource
	    String resourceName = kResourceFiles[resourceNumber];
	    try (InputStream inS = openResourceStream(resourceName))
	    {
		BufferedInputStream inB = new BufferedInputStream(inS);
		ObjectInputStream in = new ObjectInputStream(inB);
		// A .clg file is an int count followed by that many collages; any other file holds one
		// serialized Vector.
		if (resourceName.endsWith(".clg"))
		{
		    // establish all the collages
		    int numCollages = in.readInt();
		    mResources[resourceNumber] = new Vector(numCollages);
		    for (int i=0; i<numCollages; i++)
			mResources[resourceNumber].add(Collage.readCollage(in));
		}
		else
		{
		    mResources[resourceNumber] = (Vector) in.readObject();
		}
		// Closing the ObjectInputStream also closes the wrapped streams.
		in.close();
	    }
	    catch (Exception ex)
	    {
		// A partly read resource is not kept, so a later call reads it again.
		mResources[resourceNumber] = null;
		// The class name is included because some exceptions carry a null message.
		throw new RuntimeException(
		    "Resources.establishResource(): error reading \""+
		    resourceName+"\": "+ex.getClass().getName()+" "+
		    ex.getMessage());
	    }
	}

	return mResources[resourceNumber];
    }

    // internal data: an array of vectors, one for each resource, indexed
    // by resource number
    protected Vector[] mResources = null;
}
