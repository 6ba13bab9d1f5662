/*
 * Halves each pixel's brightness regardless of position, which is why indexed palettes may be
 * filtered directly.
 */
import java.awt.image.RGBImageFilter;

//カードを暗くするフィルター（選択中・ヒントのカード用）
public class DarkFilter extends RGBImageFilter	{
	public DarkFilter()	{
		canFilterIndexColorModel=true;
	}
	//透明度はそのままで、赤・緑・青を半分にする
	public int filterRGB(int x,int y,int rgb)	{
		// Shifting first, then masking, drops bits that crossed channel borders: 0xffffffff
		// becomes 0xff7f7f7f.
		return (rgb&0xff000000)|((rgb>>1)&0x7f7f7f);
	}
}
