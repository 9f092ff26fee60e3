package CydaRix;

// STAND-IN for a web browser's Java plug-in, the applet host, which no longer exists anywhere.
// It does the host's part and no more: a window holding the applet, an AppletStub with the page's
// document base, init() then start(), stop() then destroy() when the window closes, and the JDK's
// CookieManager as the browser's cookie jar (for Storage). Usage: AppletHost [document base URL].

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;

public class AppletHost extends Frame implements AppletStub
{
	private static final long serialVersionUID = 1L;

	private final MainApplet mApplet;
	private final URL mDocumentBase;
	private volatile boolean mActive;

	public static void main(String[] args) throws Exception
	{
		CookieHandler.setDefault(new CookieManager());
		new AppletHost(new URL(args.length > 0 ? args[0] : "http://localhost/cydarix/"));
	}

	public AppletHost(URL documentBase)
	{
		super("Applet");
		mDocumentBase = documentBase;
		mApplet = new MainApplet();
		mApplet.setStub(this);
		setLayout(new BorderLayout());
		add(mApplet, BorderLayout.CENTER);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
		mApplet.setPreferredSize(new Dimension(Env.screenWidth(), Env.screenHeight()));
		pack();
		setVisible(true);
		mApplet.init();
		validate();
		mActive = true;
		mApplet.start();
	}

	public MainApplet applet() { return mApplet; }

	//Stop and destroy the applet, then close the window.
	public void close()
	{
		mActive = false;
		mApplet.stop();
		mApplet.destroy();
		dispose();
	}

	public boolean isActive() { return mActive; }
	public URL getDocumentBase() { return mDocumentBase; }
	public URL getCodeBase() { return mDocumentBase; }
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) { mApplet.setSize(width, height); }
}
