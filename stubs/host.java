// ブラウザのアプレットホストの代役（スタブ）。
// Stand-in for a browser's applet host, which does not run here: it does the host's part and no
// more. It creates demon, gives it a code base (the folder or jar that demon.class was loaded from)
// and its images, puts it in an 800x600 window, calls init() and start(), and on closing calls
// stop() and destroy() and ends the program. It reads no HTML and takes no options.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

@SuppressWarnings({"deprecation","removal"})
public class host extends Frame implements AppletStub, AppletContext	{
	private static final long serialVersionUID = 1L;

	demon ap;
	URL cb;						//コードベース

	public static void main(String[] args)	{
		open();
	}
	//アプレットを作って窓に入れ、init()・start()を呼んで表示する
	public static demon open()	{
		host f=new host();
		f.ap=new demon();
		String s=demon.class.getResource("demon.class").toString();
		try	{
			f.cb=new URL(s.substring(0,s.lastIndexOf('/')+1));
		}	catch(MalformedURLException e)	{
			throw new IllegalStateException(e);
		}
		f.ap.setStub(f);
		f.ap.setPreferredSize(new Dimension(800,600));
		f.add(f.ap);
		f.pack();					//init()の前に表示可能にする
		f.addWindowListener(new WindowAdapter()	{
			public void windowClosing(WindowEvent e)	{
				f.ap.stop();
				f.ap.destroy();
				f.dispose();
				System.exit(0);
			}
		});
		f.ap.setVisible(false);		//init()が終わるまで描画させない
		f.ap.init();
		f.ap.setVisible(true);
		f.ap.start();
		f.setVisible(true);
		return f.ap;
	}

	//AppletStub
	public boolean isActive()	{ return true; }
	// This returns the code base, unlike a browser, which gives the page's URL.
	public URL getDocumentBase()	{ return cb; }
	public URL getCodeBase()	{ return cb; }
	// Every parameter is null here, while a browser returns the applet tag's param values.
	public String getParameter(String name)	{ return null; }
	public AppletContext getAppletContext()	{ return this; }
	public void appletResize(int width,int height)	{}

	//AppletContext（画像の読み込みのほかは何もしない）
	public Image getImage(URL url)	{ return Toolkit.getDefaultToolkit().getImage(url); }
	public AudioClip getAudioClip(URL url)	{ return null; }
	public Applet getApplet(String name)	{ return null; }
	public Enumeration<Applet> getApplets()	{ return Collections.emptyEnumeration(); }
	public void showDocument(URL url)	{}
	public void showDocument(URL url,String target)	{}
	public void showStatus(String status)	{}
	public void setStream(String key,InputStream stream)	{}
	public InputStream getStream(String key)	{ return null; }
	public Iterator<String> getStreamKeys()	{ return Collections.emptyIterator(); }
}
