/*
 * Runs a solitaire card game as an applet, dealing 52 cards into seven columns and a 24-card hand
 * and letting the player build four foundation piles by clicking or dragging. A background thread
 * waits on a MediaTracker for the two image sheets (ID 0), cuts them into per-card images (ID 1),
 * then draws the game; the same run method later animates the completion message. Drawing goes to
 * offscreen images: imgbf holds the play area, imgfix the frame plus a copy of imgbf, and imgdr a
 * snapshot used while dragging, so paint only copies them. Mouse handlers hit-test a region,
 * change the card arrays, call cardcheck to see whether a move remains, and redraw through
 * playgame. Cards are numbered 1 to 52, with rank (n-1)%13+1 and suit (n-1)/13, and 0 means no
 * card.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

public class demon extends Applet
			implements ActionListener, MouseListener, MouseMotionListener, Runnable	{
	private static final long serialVersionUID = 1L;

	//カードイメージ
	Image[] cardimg = new Image[54];		//通常カード
	Image[] darkimg = new Image[54];		//暗くしたカード
	/**
	 * Filled by cardini for indices 0 to backmax-1; backnum selects the one drawn for face-down
	 * cards and the hand.
	 */
	static Image[] backimg = new Image[13];	//カードの裏
	/**
	 * cdimg and bkimg are the loaded sheets; dkimg is cdimg passed through DarkFilter, and darkimg
	 * is cut from it.
	 */
	Image cdimg,bkimg,dkimg;
	/**
	 * gfix/imgfix cover the whole applet, gbf/imgbf the play area, and gdr/imgdr the background
	 * snapshot taken when a drag starts.
	 */
	Graphics gfix,gbf,gdr;
	Image imgfix,imgbf,imgdr;
	MediaTracker mt;
	Thread th=null;
	/**
	 * 0 while the sheets load, 1 while the cut images are prepared, 2 once the game is ready, and
	 * 3 to 17 during the completion animation.
	 */
	int mtnum;							//イメージ読み込み終了管理
	
	//カードデータ
	int[][] ba=new int[31][7];	//バトルフィールド
	/**
	 * ba keeps each column's card count in row 0 and its cards in rows 1 to count, bottom first;
	 * 31 rows allow 30 cards, the limit the move checks keep. The hand's top card is te[tenum-1].
	 */
	int[] te=new int[25];	//手札
	/**
	 * The top card is st[stnum-1].
	 */
	int[] st=new int[25];	//スタック
	/**
	 * For pile i, di[0][i] is the suit of its top card, di[1][i] the rank and di[2][i] the card
	 * number; a rank of 0 marks an empty pile.
	 */
	int[][] di=new int[3][4];	//ダイヤモンド
	/**
	 * Rows from sq[i] up to the count are drawn face up, and lower rows are drawn as backs; 0
	 * means the column is empty.
	 */
	int[] sq=new int[7];	//表向きのバトルフィールドカード個数

	/**
	 * Set in run from the sheet size, e.g. a 935-pixel-wide sheet gives (935+1)/13 = 72.
	 */
	static int cdw;			//カードイメージ幅
	static int cdh;			//カードイメージ高さ

	//設定データ
	static int backmax;			//カードの裏模様数
	static int backnum;			//使用するカードの裏模様番号
	/**
	 * Cleared before the settings dialog opens and read after it returns; when true the game is
	 * dealt again.
	 */
	static boolean chngfl;		//設定の変更の有り無し
	static boolean tefl;		//手札のカードは次回も増やすか設定
	/**
	 * Suit rule in checkset: 0 same suit, 1 different suit parity, 2 same suit parity, 3 any suit.
	 */
	static int stfl;			//スタックへのカードの並べ方
	/**
	 * 1 lets only the first face-up card or the last card start a run; 2 lets any face-up card
	 * start one.
	 */
	static int sqfl;			//バトルフィールドへの並べ方
	/**
	 * Empty-column rule in checkset: 1 king only, 2 any card, 3 the rank below difst (or a king
	 * when difst is 1).
	 */
	static int bafl;			//バトルフィールドへのカードの置き方
	/**
	 * When false, cardcheck always returns true, so the no-moves message never appears.
	 */
	static boolean msgfl;		//メッセージの表示設定

	/**
	 * Offset of the play area in the applet; mouse handlers subtract it to get play-area
	 * coordinates.
	 */
	final int zx=8;				//描画原点X座標
	final int zy=38;			//描画原点Y座標
	
	int allx,ally;				//描画エリアX・Y

	Font f1=new Font("TimesRoman",Font.BOLD,30);
	String kans="CONGRATULATION!";
	/**
	 * Measured once so kansei and playgame can centre the message at (allx-kanlen)/2.
	 */
	int kanlen=getFontMetrics(f1).stringWidth(kans);
	
	//描画データ
	int w,h,dinum,tenum,stnum,teuse,difst;
	Button trybt,setbt;
	/**
	 * dspm starts at 21 as the wanted number of overlapping rows and is recomputed in cardini;
	 * disth is the height left below the column tops, and dsh the row step of the column last laid
	 * out.
	 */
	int bax,bay,tex,tey,dix,diy,stx,sty,disth,dsh,dspm=21;
	/**
	 * chox/choy give the pressed column (or stack count) and row; prspl the pressed region (1
	 * hand, 2 stack, 3 columns, 4 piles); bfpl the region of the current selection; dr1stx/dr1sty
	 * the press point used to tell a click from a drag.
	 */
	int chox,choy,prspl,bfpl,dr1stx,dr1sty;
	/**
	 * dspfl makes the loading text blink; finishfl holds cardcheck's result and shows the no-moves
	 * message when false; drgst stays true from a press until the first drag event.
	 */
	boolean dspfl,finishfl,drgst;
	/**
	 * drx/dry are the dragged card's top-left corner; distx/disty the press offset inside that
	 * card.
	 */
	int drx,dry,distx,disty;
	
	//操作系
	boolean kanfl,chofl,hntfl;
	/**
	 * chofl is true while a card is selected by click; hntfl is set by the hint gesture and
	 * cleared by any mouse move; bfx/bfy are the selected column and row.
	 */
	int bfx,bfy,hntcnt;
	
	public void init()	{
		setLayout(null);
		// E.g. a 600x400 applet gives allx = 584 and ally = 339.
		allx=getSize().width-zx*2; ally=getSize().height-zy-23;
		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		imgfix=createImage(getSize().width,getSize().height);
		gfix=imgfix.getGraphics();
		
		// This green stays the background, so openwait, playgame and dragimgfx clear the play area
		// with getBackground().
		setBackground(new Color(0,128,0));
		setForeground(Color.black);
		imgbf=createImage(allx,ally);
		gbf=imgbf.getGraphics();
		imgdr=createImage(allx,ally);
		gdr=imgdr.getGraphics();
		dspfl=true;
		mtnum=0;

		msgfl=true;
		
		add(trybt=new Button("開　始"));
		trybt.setBounds(50,10,60,20);
		add(setbt=new Button("設　定"));
		setbt.setBounds(130,10,60,20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);

		mt=new MediaTracker(this);
		cdimg=getImage(getCodeBase(),"trump.gif");
		// Both sheets use ID 0, which run waits on before sizes can be read.
		mt.addImage(cdimg,0);
		bkimg=getImage(getCodeBase(),"back.gif");
		mt.addImage(bkimg,0);
		backnum=1;

		// The frame is drawn into imgfix only once; later paints copy imgbf over its play area.
		dspset(gfix);
	}
	/**
	 * Called from run once cdw and cdh are known; it cuts every card image, lays out the table and
	 * deals the first game.
	 */
	public void cardini()	{
		int i,j,k;
		// A fresh tracker, so waiting on ID 1 covers only the cut images.
		mt=new MediaTracker(this);

		ImageFilter filter=new DarkFilter();
		ImageProducer producer=new FilteredImageSource(cdimg.getSource(),filter);
		dkimg=createImage(producer);
		mt.addImage(dkimg,1);
		
		for(i=0;i<4;i++)	{
			for(j=0;j<13;j++)	{
				k=i*13+j+1;
				// Suit i is row i of the sheet and rank j+1 is column j, matching the card
				// numbering.
				cardimg[k]=createImage(new FilteredImageSource(cdimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				darkimg[k]=createImage(new FilteredImageSource(dkimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				mt.addImage(cardimg[k],1);
				mt.addImage(darkimg[k],1);
			}
		}
		for(i=0;i<backmax;i++)	{
			backimg[i]=createImage(new FilteredImageSource(bkimg.getSource(),new CropImageFilter(i*cdw,0,cdw,cdh)));
			mt.addImage(backimg[i],1);
		}
		
		//カードのx・ｙ間隔
		w=(allx-cdw*8-55)/6;
		// h spreads dspm-1 steps below one card height, clamped to cdh/6.4..cdh/5+1; e.g.
		// ally=339, cdh=96 gives 233/20 = 11, raised to 15, then dspm = 233/15+1 = 16.
		h=(ally-cdh-10)/(dspm-1);
		if(h<(int)(cdh/6.4)) h=(int)(cdh/6.4);
		else if(h>cdh/5+1) h=cdh/5+1;
		dspm=(ally-cdh-10)/h+1;

		// Centres eight card widths plus the gaps; the columns start 25 pixels right of the hand.
		tex=(allx-cdw*8-25-6*w)/2;		//描画座標
		diy=5;
		bax=tex+cdw+25;
		bay=diy+cdh+5;
		dix=bax+cdw+w;
		tey=bay;
		stx=tex;
		sty=tey+cdh+w;
		disth=ally-bay-cdh;

		// These rules are reset on every image load; the settings dialog may change them later.
		stfl=1;						//スタックへのカードの並べ方
		bafl=1;						//バトルフィールドへのカードの置き方
		sqfl=1;						//バトルフィールドへの並べ方
		tefl=false;					//手札のカードは次回も増やすか設定
		restart();					//カードデータ作成
	}
	/**
	 * Clears all piles and flags and deals a new game; after dealing tenum is 24, so cardcheck
	 * returns true on the first pass in either msgfl setting.
	 */
	public void restart()
	{
		int i,j;

		for(i=0;i<7;i++)		//バトルフィールドクリア
			for(j=0;j<31;j++) ba[j][i]=0;
		for(i=0;i<4;i++)		//ダイヤモンドクリア
			for(j=0;j<3;j++) di[j][i]=0;
		for(i=0;i<24;i++) {		//手札・スタッククリア
			te[i]=0;st[i]=0;
		}
		tenum=24;dinum=0;stnum=0;
		chofl=false;
		// Foundations start at rank difst, here aces.
		difst=1;
		finishfl=true;
		kanfl=false;
		teuse=0;
		hntfl=false;
		hntcnt=0;
		// Putting mtnum back to 2 also stops a running completion animation.
		mtnum=2;
		do
		{
			cardset();				//カードデータ作成
		}while(cardcheck() == false);
	}
	public void cardset()
	{
		int i,j,num,es;
		int[] rd=new int[52];

		for(i=0;i<52;i++) rd[i]=i+1;		//カード配列
		// Fisher–Yates shuffle: position i swaps with a random position from i to 51, e.g. i=50
		// picks 50 or 51.
		for(i=0;i<51;i++)			//シャッフル
		{
			num=(int)(Math.random() * (52-i));
			num=num+i;
			es=rd[num];rd[num]=rd[i];rd[i]=es;
		}
		num=0;

		// Column i gets i+1 cards and sq[i]=i+1 leaves only its last card face up; the 28 dealt
		// here leave 24 for the hand.
		for(i=0;i<7;i++)				//バトルフィールド配置・設定
		{
			for(j=0;j<=i;j++)
			{
				ba[j+1][i]=rd[num];
				num++;
			}
			ba[0][i]=i+1;sq[i]=i+1;
		}

		for(i=0;i<24;i++)			//手札配置
		{
			te[i]=rd[num];
			num++;
		}
	}

	/**
	 * imgbf is copied into imgfix at the play-area offset, then imgfix goes to the screen in one
	 * draw.
	 */
	public void paint(Graphics g)	{
		gfix.drawImage(imgbf,zx,zy,this);
		g.drawImage(imgfix,0,0,this);
	}

	public void update(Graphics g)	{
		// Overriding update skips the default background clear, so repaints do not flicker.
		paint(g);
	}

	public void start()	{
		if(th==null){
			th=new Thread(this);
			th.start();		//画像読み込みスレッドはここで開始
		}
		repaint();
	}
	public void stop()	{
		if(th!=null){
			// Only the reference is cleared, so start or playgame can make a new thread; a running
			// thread is not interrupted.
			th=null;
		}
	}
	public void destroy()	{
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

//イメージ読み込み・完成表示スレッド
	public void run()	{
		if(mtnum<2)	{
			dspfl=true;
			// checkID with true starts loading; the loading text blinks every 500 ms until both
			// sheets are done.
			while(!mt.checkID(0,true))	{
				openwait(gbf);
				try{Thread.sleep(500);}catch(InterruptedException e){}
			}
			// The +1 allows a sheet one pixel short of an exact multiple.
			cdw=(cdimg.getWidth(this)+1)/13;
			cdh=(cdimg.getHeight(this)+1)/4;
			// The back sheet holds its patterns side by side; at most 13 fit backimg.
			backmax=(bkimg.getWidth(this)+1)/cdw;
			if(backmax>13)	backmax=13;
			// Switches the waiting text to the setting message while cardini runs.
			mtnum=1;
			openwait(gbf);
			cardini();
			while(!mt.checkID(1,true))	{
				openwait(gbf);
				try{Thread.sleep(500);}catch(InterruptedException e){}
			}
			mtnum=2;
			// Clears th so playgame can start a new thread for the completion animation.
			stop();
			playgame(gbf);
		}
		else if(mtnum==2)	{
			// Each step shows one more letter: mtnum rises from 3 to 17, so substring(0,mtnum-2)
			// grows from 1 to 15 characters, the full length of kans. restart() puts mtnum back to 2,
			// which ends the animation.
			for(int i=0; i<15&&mtnum==i+2; i++)	{
				mtnum++;
				kansei(gbf);
				try{Thread.sleep(150);}catch(InterruptedException e){}
			}
			stop();
		}
	}

//読み込み中表示
	public void openwait(Graphics g)	{
		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.setColor(new Color(255,255,0));
		// Text is drawn only on every other call, so with 500 ms sleeps it blinks on and off.
		if(!dspfl)	{
			dspfl=true;
		}
		else	{
			dspfl=false;
			if(mtnum==0)
				g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
			else
				g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
		}
		repaint();
	}

//「おめでとう!」表示
	public void kansei(Graphics g)	{
		// Uses the font and colour playgame set on gbf before starting the thread; each longer
		// prefix overprints the last at the same spot.
		g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,(ally)/2);
		repaint();
	}

//枠線とタイトル描画
	public void dspset(Graphics g)	{
		g.setColor(new Color(208,158,0));
		g.fillRect(0,0,getSize().width,getSize().height);
		g.setColor(Color.black);
		g.drawRect(5,5,getSize().width-11,getSize().height-26);
		g.drawLine(5,35,allx+10,35);

		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("D   E   M   O   N",allx-485,30);

		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("D E M O N  Ver1.1",15,ally+54);
		g.drawString("Copyright (c) 2006- Taro  All rights reserved",allx-235,ally+54);

		// Darker lines on top and left and lighter ones on bottom and right give the play area a
		// two-pixel sunken border.
		g.setColor(new Color(0,96,0));
		g.drawLine(zx-2,zy-2,zx+allx+1,zy-2);
		g.drawLine(zx-2,zy-1,zx+allx,zy-1);
		g.drawLine(zx-2,zy,zx-2,zy+ally+1);
		g.drawLine(zx-1,zy,zx-1,zy+ally);
		g.setColor(new Color(0,158,0));
		g.drawLine(zx+allx+1,zy-1,zx+allx+1,zy+ally+1);
		g.drawLine(zx+allx,zy,zx+allx,zy+ally+1);
		g.drawLine(zx,zy+ally,zx+allx-1,zy+ally);
		g.drawLine(zx-1,zy+ally+1,zx+allx-1,zy+ally+1);
	}

//ゲーム画面作成
	public void playgame(Graphics g)	{
		int j,prx,pry,mai;

		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);

		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数："+(52-dinum),dix+(cdw+w)*4,diy+20);
		g.setColor(new Color(0,158,0));
		for(int i=0;i<4;i++)	{						//ダイヤモンド表示
			prx=dix+i*(cdw+w);
			// An outline marks an empty pile.
			if(di[2][i]==0)	{
				g.drawRect(prx,diy,cdw,cdh);
			}
			else g.drawImage(cardimg[di[2][i]],prx,diy,this);
		}
		
										//カードがない時
		if(tenum==0)	{
			g.drawRect(tex,tey,cdw,cdh);
			if(dinum==52)	batu(g);
			else	{
				if(!tefl)	{
					if(teuse==1) batu(g);
					else	maru(g);
				}
				else {
					if(stnum>0)	maru(g);
				}
			}
			g.setColor(new Color(0,158,0));
		}
		else	{									//手札表示
			g.drawImage(backimg[backnum],tex,tey,this);
		}

		if(stnum==0)	{						//スタック表示
			g.drawRect(stx,sty,cdw,cdh);
		}
		else	{
			// A selected stack card is drawn dark.
			if(chofl&&bfpl==2)
				g.drawImage(darkimg[st[stnum-1]],stx,sty,this);
			else
			g.drawImage(cardimg[st[stnum-1]],stx,sty,this);
		}

		for(int i=0;i<7;i++)	{				//バトルフィールド表示
			prx=bax+i*(cdw+w);
			mai=ba[0][i];
			if(mai>0)	{
				dsh=h;
				// Long columns are squeezed to fit, e.g. disth=137 and 20 cards give dsh =
				// 137/19+1 = 8.
				if(mai>dspm)	dsh=(disth)/(mai-1)+1;
				// In the selected column, rows from bfy up are drawn dark.
				if(chofl&&bfpl==3&&bfx==i)	{
					for(j=1;j<=mai;j++)	{
						pry=bay+j*dsh-dsh;
						if(j>=bfy)
							g.drawImage(darkimg[ba[j][i]],prx,pry,this);		//暗い絵柄を描画
						else	if(j>=sq[i])
							g.drawImage(cardimg[ba[j][i]],prx,pry,this);	//表絵柄を描画
						else
							g.drawImage(backimg[backnum],prx,pry,this);		//裏絵柄を描画
					}
				}
				else	{
					for(j=1;j<=mai;j++)	{
						pry=bay+j*dsh-dsh;
						if(j>=sq[i])	g.drawImage(cardimg[ba[j][i]],prx,pry,this);
						else	g.drawImage(backimg[backnum],prx,pry,this);
					}
				}
			}
			else	{
				g.drawRect(prx,bay,cdw,cdh);
			}
		}
		if(!finishfl)	{						//もうこれ以上、置けませんよ！
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.BOLD,14));
			g.drawString("これ以上、",dix+(cdw+w)*4,diy+50);
			g.drawString("置けません。",dix+(cdw+w)*4,diy+70);
		}
		if(dinum==52)	{
			g.setColor(Color.black);
			g.setFont(f1);
			// The first redraw after the last card starts the animation thread; once mtnum has
			// moved past 2 the full message is drawn directly.
			if(mtnum==2)	{
				th=new Thread(this);
				th.start();		//完成表示スレッドはここで開始
			}
			else
				g.drawString(kans,(allx-kanlen)/2,(ally)/2);
			finishfl=true;
		}
		repaint();
	}

//バツ印描画
	public void batu(Graphics g)	{
		g.setColor(Color.red);
		int xx1,yy1,xx2,yy2;
		xx1=tex+10; yy1=tey+10+cdh/2-cdw/2;
		xx2=tex+cdw-16; yy2=tey+cdh/2+cdw/2-10;
		g.drawLine(xx1,yy1,xx2,yy2);
		g.drawLine(xx1+1,yy1,xx2+1,yy2);
		g.drawLine(xx1+2,yy1,xx2+2,yy2);
		g.drawLine(xx1+3,yy1,xx2+3,yy2);
		g.drawLine(xx1+4,yy1,xx2+4,yy2);
		g.drawLine(xx1+5,yy1,xx2+5,yy2);
		g.drawLine(xx1+6,yy1,xx2+6,yy2);
		g.drawLine(xx1,yy2,xx2,yy1);
		g.drawLine(xx1+1,yy2,xx2+1,yy1);
		g.drawLine(xx1+2,yy2,xx2+2,yy1);
		g.drawLine(xx1+3,yy2,xx2+3,yy1);
		g.drawLine(xx1+4,yy2,xx2+4,yy1);
		g.drawLine(xx1+5,yy2,xx2+5,yy1);
		g.drawLine(xx1+6,yy2,xx2+6,yy1);
	}

//リサイクルイメージ描画
	public void maru(Graphics g)	{
		// Yellow when one recycle is allowed and green when recycling is unlimited; the smaller
		// green disc turns the filled disc into a ring.
		if(!tefl)
			g.setColor(new Color(255,255,0));
		else
			g.setColor(new Color(0,255,0));
		g.fillOval(tex+10,tey+10+cdh/2-cdw/2,cdw-20,cdw-20);
		g.setColor(new Color(0,128,0));
		g.fillOval(tex+15,tey+15+cdh/2-cdw/2,cdw-30,cdw-30);
	}

//ドラッグ用背景
	public  void dragimgfx(Graphics g)	{
		int prx;

		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数："+(52-dinum),dix+(cdw+w)*4,diy+20);
		g.setColor(new Color(0,158,0));
		
		for(int i=0;i<4;i++)	{						//ダイヤモンド表示
			prx=dix+i*(cdw+w);
			if(di[2][i]==0)	{
				g.drawRect(prx,diy,cdw,cdh);
			}
			else g.drawImage(cardimg[di[2][i]],prx,diy,this);
		}

										//カードがない時
		if(tenum==0)	{
			g.drawRect(tex,tey,cdw,cdh);
			if(!tefl)	{
				if(teuse==1) batu(g);
				else	maru(g);
			}
			else {
				if(stnum>0)	maru(g);
			}
			g.setColor(new Color(0,158,0));
		}
		else	{									//手札表示
			g.drawImage(backimg[backnum],tex,tey,this);
		}

		if(!finishfl)	{						//もうこれ以上、置けませんよ！
			g.setColor(Color.red);
			g.drawString("これ以上、",dix+(cdw+w)*4,diy+50);
			g.drawString("置けません。",dix+(cdw+w)*4,diy+70);
		}
	}

//ドラッグ処理後の背景イメージ作成（バトルフィールドからドラッグする場合）
	public void dragimgba(Graphics g)	{
		int prx,pry,mai;

		g.setColor(new Color(0,158,0));
		if(stnum==0)	{						//スタック表示
			g.drawRect(stx,sty,cdw,cdh);
		}
		else	{
			g.drawImage(cardimg[st[stnum-1]],stx,sty,this);
		}

		for(int i=0;i<7;i++)	{				//ドラッグ中のカードを除いたバトルフィールド表示
			prx=bax+i*(cdw+w);
			mai=ba[0][i];
			if(mai>0)	{
				dsh=h;
				if(mai>dspm)	dsh=(disth)/(mai-1)+1;
				if(chox!=i)	{
					for(int j=1;j<=mai;j++)	{
						pry=bay+j*dsh-dsh;
						if(j>=sq[i])	g.drawImage(cardimg[ba[j][i]],prx,pry,this);
						else	g.drawImage(backimg[backnum],prx,pry,this);
					}
				}
				else	{
					if(choy!=1)	{
						for(int j=1;j<choy;j++)	{
							pry=bay+j*dsh-dsh;
							if(j>=sq[i])	g.drawImage(cardimg[ba[j][i]],prx,pry,this);
							else	g.drawImage(backimg[backnum],prx,pry,this);
						}
					}
					else
						g.drawRect(prx,bay,cdw,cdh);
				}
			}
			else	{
				g.drawRect(prx,bay,cdw,cdh);
			}
		}
	}

//ドラッグ処理後の背景イメージ作成（スタックからドラッグする場合）
	public void dragimgst(Graphics g)	{
		int prx,pry,mai;

		g.setColor(new Color(0,158,0));
		if(stnum<=1)	{						//スタック表示
			g.drawRect(stx,sty,cdw,cdh);
		}
		else	{
			g.drawImage(cardimg[st[stnum-2]],stx,sty,this);
		}

		for(int i=0;i<7;i++)	{				//バトルフィールド表示
			prx=bax+i*(cdw+w);
			mai=ba[0][i];
			if(mai>0)	{
				dsh=h;
				if(mai>dspm)	dsh=(disth)/(mai-1)+1;

				for(int j=1;j<=mai;j++)	{
					pry=bay+j*dsh-dsh;
					if(j>=sq[i])	g.drawImage(cardimg[ba[j][i]],prx,pry,this);
					else	g.drawImage(backimg[backnum],prx,pry,this);
				}
			}
			else	{
				g.drawRect(prx,bay,cdw,cdh);
			}
		}
	}

//バトルフィールド中のドラッグイメージ描画
	public void dragameba(Graphics g)	{
		int mai;

		g.drawImage(imgdr,0,0,this);
		mai=ba[0][chox];
		dsh=h;
		if(mai>dspm)	dsh=(disth)/(mai-1)+1;
		for(int i=choy;i<=mai;i++)	{
			g.drawImage(cardimg[ba[i][chox]],drx,dry+(i-choy)*dsh,this);
		}
	}
//スタックカードのドラッグイメージ描画
	public void dragamest(Graphics g)	{
		g.drawImage(imgdr,0,0,this);
		g.drawImage(cardimg[st[stnum-1]],drx,dry,this);
	}

//ボタンイベント
	public void actionPerformed(ActionEvent e)	{
		if(e.getSource()==trybt)	{
			restart();
			playgame(gbf);
		}
		else if(e.getSource()==setbt)	{
			chngfl=false;
			// chngfl is read after setVisible returns; when it is true the game is dealt again.
			SetDmn setei = new SetDmn(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if(chngfl)	{
				chngfl=false;
				restart();
				playgame(gbf);			//設定変更後の画面再表示
			}
		}
	}

//マウス関係イベント

//マウスボタンを押す
	public void mousePressed(MouseEvent e)	{
		int x,y,taka,maie,sitenx,siteny;
		x=e.getX()-zx;y=e.getY()-zy;		//実際の描画x,y座標

		drgst=false;
		sitenx=0;siteny=0;
		chox=0;choy=0;prspl=0;
		dr1stx=x;dr1sty=y;

		if(x>=tex&&x<=tex+cdw&&y>=tey&&y<=tey+cdh)	{		//手札
			prspl=1;
		}
		else if(x>=stx&&x<=stx+cdw&&y>=sty&&y<=sty+cdh)	{	//スタック
			// chox holds the stack count so a click is only accepted if the stack is unchanged at
			// release.
			prspl=2;chox=stnum;
			distx=x-stx;disty=y-sty;
			drgst=true;
		}
		else if(x>=bax&&x<=bax+cdw*7+w*6&&y>=bay&&y<=bay+17*h+cdh)
		{												//バトルフィールド
			for(int i=0;i<7;i++)	{
				sitenx=bax+i*(cdw+w);
				if(x>=sitenx&&x<=sitenx+cdw)	{
					maie=ba[0][i];
					chox=i;
					if(maie==0)	{
						if(y>=bay&&y<=bay+cdh)	{
							prspl=3;
							return;
						}
					}
					else if(maie>0)	{
						dsh=h;
						if(maie>dspm)	dsh=(disth)/(maie-1)+1;
						// Only face-up rows can be hit; each band is dsh high except the last
						// card, which takes its full height.
						for(int j=sq[i];j<=maie;j++)	{
							if(j==maie)	taka=cdh;
							else	taka=dsh;
							siteny=bay+j*dsh-dsh;
							if(y>=siteny&&y<siteny+taka)	{
								drgst=true;
								choy=j;
								distx=x-sitenx;disty=y-siteny;
								prspl=3;
								return;
							}
						}
					}
				}
			}
		}
		else if(x>dix&&x<=dix+3*(cdw+w)+cdw&&y>diy&&y<=diy+cdh)	{	//ダイヤモンド
			for(int i=0;i<4;i++)	{
				sitenx=dix+i*(cdw+w);
				if(x>=sitenx&&x<=sitenx+cdw)	{
					chox=i;
					prspl=4;
					return;
				}
			}
		}
	}

//マウスボタンを離す
	public void mouseReleased(MouseEvent e)	{
		int x,y,taka,rlspl,cany,canx,sitenx,siteny;
		x=e.getX()-zx;y=e.getY()-zy;		//実際の描画x,y座標
		rlspl=0;canx=0;cany=0;

		if(x>=tex&&x<=tex+cdw&&y>=tey&&y<=tey+cdh)	{		//手札
			rlspl=1;
		}
		else if(x>=stx&&x<=stx+cdw&&y>=sty&&y<=sty+cdh)	{	//スタック
			rlspl=2;canx=stnum;
		}
		else if(x>=bax&&x<=bax+cdw*7+w*6&&y>=bay&&y<=bay+17*h+cdh)
		{												//バトルフィールド
			search:
			for(int i=0;i<7;i++)	{
				sitenx=bax+i*(cdw+w);
				if(x>=sitenx&&x<=sitenx+cdw)	{
					int mai=ba[0][i];
					canx=i;
					if(mai==0)	{
						if(y>=bay&&y<=bay+cdh)	{
							rlspl=3;
							break;
						}
					}
					else if(mai>0)	{
						dsh=h;
						if(mai>dspm)	dsh=(disth)/(mai-1)+1;
						for(int j=sq[i];j<=mai;j++)	{
							if(j==mai)	taka=cdh;
							else	taka=dsh;
							siteny=bay+j*dsh-dsh;
							if(y>=siteny&&y<siteny+taka)	{
								cany=j;
								rlspl=3;
								break search;
							}
						}
					}
				}
			}
		}
		else if(x>dix&&x<=dix+3*(cdw+w)+cdw&&y>diy&&y<=diy+cdh)	{	//ダイヤモンド
			for(int i=0;i<4;i++)	{
				sitenx=dix+i*(cdw+w);
				if(x>=sitenx&&x<=sitenx+cdw)	{
					canx=i;
					rlspl=4;
					break;
				}
			}
		}

		sitenx=Math.abs(x-dr1stx);siteny=Math.abs(y-dr1sty);
		if(sitenx<7&&siteny<7&&prspl>0&&chox==canx&&choy==cany)
		{//該当位置上、マウス操作あり
			if(chofl==false)	{//選択なし
				bfpl=0;
				switch(rlspl)	{
				case 1:			//手札
					// Turns one card from the hand onto the stack.
					if(tenum>0)	{//手札からスタックへ1枚めくる
						st[stnum]=te[tenum-1];tenum--;
						stnum++;te[tenum]=0;
					}
					else if(stnum>0)	{//スタックから手札へ移動
						if(!tefl)	{
							// Without tefl the stack may go back to the hand only once per game,
							// counted by teuse.
							if(teuse<1)	{
								teuse++;
								// Reverses the stack into the hand, so the first card turned comes
								// back first: st = A,B,C gives te[2]=A, te[1]=B, te[0]=C.
								for(int i=0;i<stnum;i++)	{
									te[stnum-i-1]=st[i];
									st[i]=0;
								}
								tenum=stnum;
								stnum=0;
							}
						}
						else	{
							for(int i=0;i<stnum;i++)	{
								te[stnum-i-1]=st[i];
								st[i]=0;
							}
							tenum=stnum;
							stnum=0;
						}
					}
					break;
				case 2:		//選択
					if(stnum>0)	{
						int num=st[stnum-1];
						// A clicked stack card goes to a foundation pile when one accepts it;
						// otherwise it becomes the selection.
						if(daiken(num,2,stnum,true,0)==false)
						{//ダイヤモンドに数字が置けるか判断
							chofl=true;
							bfpl=2;
						}
					}
					break;
				case 3:		//選択
					int mai=ba[0][canx];
					int bfnum=ba[cany][canx];
					if(bfnum>0)	{
						// A clicked last card also tries the piles first; a card higher up is only
						// selected if sqfl allows a run to start there.
						if(mai==cany)	{
							if(daiken(bfnum,3,canx,true,0)==false)	{
								bfx=canx;bfy=cany;
								bfpl=3;chofl=true;
							}
							break;
						}
						boolean okfl=false;
						if(choy==mai)	okfl=true;
						else if(sqfl==1)	{
							if(choy==sq[chox])	okfl=true;
						}
						else if(sqfl==2)	{
							if(choy>=sq[chox])	okfl=true;
						}
						if(okfl)	{
							chofl=true;
							bfpl=3;
							bfx=canx;bfy=cany;
						}
					}
					break;
				}
			}
			else	{//選択状態中
				switch(rlspl)	{
				case 3:
					int mai=ba[0][canx];
					boolean okfl=false;
					if(mai==0)	okfl=true;
					else if(cany==mai)	okfl=true;
					okfl=true;

					if(okfl)	{
						int bfnum=0,num=1;
						switch(bfpl)	{
						case 2:
							bfnum=st[stnum-1];
							// bfy=1 with num=1 makes the length check below add exactly one card.
							bfy=1;
							break;
						case 3:
							if(canx!=bfx)	{
								bfnum=ba[bfy][bfx];
								num=ba[0][bfx];
							}
							break;
						}
						if(bfnum>0)	{
							int nxnum=ba[mai][canx];	//置きたい位置カード番号
							// Length check: moving rows 3..5 (bfy=3, num=5) onto a 4-card column
							// gives 4+5-3+1 = 7 cards.
							if(checkset(nxnum,bfnum,0,false)&&mai+num-bfy+1<=30)	{
								switch(bfpl)	{
								case 2:
									ba[mai+1][canx]=st[stnum-1];
									ba[0][canx]++;stnum--;
									st[stnum]=0;
									if(mai==0)	sq[canx]=1;		//空き列へ置くときの枚数設定
									break;
								case 3:
									for(int i=bfy;i<=num;i++)	{
										ba[mai+i-bfy+1][canx]=ba[i][bfx];
										ba[i][bfx]=0;
									}
									ba[0][canx]=mai+num-bfy+1;
									ba[0][bfx]=bfy-1;
									// When the moved run began at the first face-up card, sq drops
									// by one so the card beneath shows; bfy=1 leaves 0, an empty
									// column.
									if(bfy==sq[bfx])	sq[bfx]=bfy-1;
									if(mai==0)	sq[canx]=1;		//空き列へ置くときの枚数設定
									break;
								}
							}
						}
					}
					break;
				case 4:
					if(bfpl==2)	{
						int num=st[stnum-1];
						// A selected card goes only to the clicked pile, and from a column only if
						// it is the last card.
						daiken(num,2,stnum,true,canx+1);
					}
					else if(bfpl==3)	{
						if(ba[0][bfx]==bfy)	{
							int num=ba[bfy][bfx];
							daiken(num,3,bfx,true,canx+1);
						}
					}
					break;
				}
				// Any second click ends the selection, whether or not a move was made.
				chofl=false;
			}
		}
		else if(prspl>0)	{//ドラッグ処理
			switch(rlspl)	{
			case 3:
				int mai=ba[0][canx];
				boolean okfl=false;
				if(mai==0)	okfl=true;
				else if(cany==mai)	okfl=true;
				okfl=true;

				if(okfl)	{
					int bfnum=0,num=1;
					switch(prspl)	{
					case 2:
						if(stnum>0)	bfnum=st[stnum-1];
						// A stack card is one card, so choy=1 makes the length check add one.
						choy=1;
						break;
					case 3:
						// Dropping on the same column moves nothing, since bfnum stays 0.
						if(canx!=chox)	{
							boolean fl=false;
							num=ba[0][chox];
							if(num>0)	{
								if(choy==num)	fl=true;
								else if(sqfl==1)	{
									if(choy==sq[chox])	fl=true;
								}
								else if(sqfl==2)	{
									if(choy>=sq[chox])	fl=true;
								}
								if(fl)	bfnum=ba[choy][chox];
							}
						}
						break;
					}
					if(bfnum>0)	{
						int nxnum=ba[mai][canx];	//置きたい位置カード番号
						if(checkset(nxnum,bfnum,0,false)&&mai+num-choy+1<=30)	{
							switch(prspl)	{
							case 2:
								ba[mai+1][canx]=st[stnum-1];
								ba[0][canx]++;stnum--;
								st[stnum]=0;
								if(mai==0)	sq[canx]=1;		//空き列へ置くときの枚数設定
								break;
							case 3:
								for(int i=choy;i<=num;i++)	{
									ba[mai+i-choy+1][canx]=ba[i][chox];
									ba[i][chox]=0;
								}
								ba[0][canx]=mai+num-choy+1;
								ba[0][chox]=choy-1;
								if(choy==sq[chox])	sq[chox]=choy-1;
								if(mai==0)	sq[canx]=1;		//空き列へ置くときの枚数設定
								break;
							}
						}
					}
				}
				break;
			case 4:
				if(prspl==2)	{
					if(stnum>0)	{
						int num=st[stnum-1];
						daiken(num,2,stnum,true,canx+1);
					}
				}
				else if(prspl==3)	{
					if(ba[0][chox]==choy)	{
						int num=ba[choy][chox];
						daiken(num,3,chox,true,canx+1);
					}
				}
				break;
			}
		}
		
		// Every release re-runs cardcheck and redraws, whether or not anything moved.
		finishfl=cardcheck();
		playgame(gbf);
	}

//マウスボタンをクリック
	public void mouseClicked(MouseEvent e)	{
		int x,y,p;
		x=e.getX();
		y=e.getY();
		p=e.getButton();

		// Counts right clicks at the top-right corner outside the play area; a second one before
		// the mouse moves turns the hint on.
		if(x>allx+10&&y<10&&p==MouseEvent.BUTTON3)	{		//右上隅の右ダブルクリックでヒント表示
			hntcnt++;
			if(hntcnt==2)	{
				hntcnt=0;hntfl=true;
				chofl=false;bfpl=0;bfx=0;bfy=0;
				// With hntfl set, cardcheck stores a suggested move as the selection, which
				// playgame draws dark.
				cardcheck();
				playgame(gbf);
			}
		}
	}

//マウスカーソルを移動
	public void mouseMoved(MouseEvent e)	{
		hntcnt=0;
		hntfl=false;
	}

//マウスがコンテナに入った
	public void mouseEntered(MouseEvent e)	{
	}
//マウスがコンテナから出た
	public void mouseExited(MouseEvent e)	{
	}

//マウスドラッグイベント
	public void mouseDragged(MouseEvent e)	{
		int x,y;
		x=e.getX()-zx;y=e.getY()-zy;		//実際の描画x,y座標

		// Drags are ignored while a click selection is active, and only face-up cards move.
		if(prspl>0)	{								//マウスを押したか
			if(!chofl)	{
				drx=x-distx;
				dry=y-disty;
				// The background snapshot is built once per drag; later events just copy it and
				// draw the card.
				if(drgst)	{//ドラッグ開始か
					drgst=false;
					dragimgfx(gdr);
					switch(prspl)	{
					case 2:
						if(stnum>0)	dragimgst(gdr);
						break;
					case 3:
							if(choy>=sq[chox])	dragimgba(gdr);
						break;
					}
				}
				switch(prspl)	{
				case 2:
					if(stnum>0)	dragamest(gbf);
					break;
				case 3:
					if(choy>=sq[chox])	dragameba(gbf);
					break;
				}
			repaint();
			}
		}
	}

//カードを繋げられるか判断(nn:置く先のカード番号 bn:置こうとするカード番号：1〜52)
	public boolean checkset(int nn,int bn,int ud,boolean akfl)
	{
		boolean flg=false;							//アセプトフラグ
		boolean ofl=false;
		if(bn>0)	{
			int nc,ns,bc,bs;
			nc=(nn-1)%13+1;
			ns=(nn-1)/13;
			bc=(bn-1)%13+1;
			bs=(bn-1)/13;
			// Callers read the target as ba[count][col], so an empty column yields its count, 0.
			if(nn==0)	{											//空き列へ置く場合
				switch(bafl)	{
				case 1:
					if(bc==13)	flg=true;
					break;
				case 2:
					flg=true;
					break;
				case 3:
					if(difst==1)	{
						if(bc==13)	flg=true;
					}
					else	{
						if(bc==difst-1)	flg=true;
					}
					break;
				}
			}
			else if(bc>0)	{
				switch(ud)	{
				case 0:
					if(akfl)	{								//エースが下か上にあれば繋がる
						if(nc==1)	nc=14;
					}
					if(bc+1==nc)	ofl=true;
					break;
				case 1:
					if(akfl)	{
						if(nc==13)	nc=0;
					}
					if(bc-1==nc)	ofl=true;
					break;
				case 2:
					if(akfl)	{
						if((bc==1&&nc==13)||(bc==13&&nc==1))	ofl=true;
					}
					if(!ofl)	{
						if((bc-1==nc)||(bc+1==nc))	ofl=true;
					}
					break;
				}
				if(ofl)	{
					switch(stfl)	{
					case 0:										//同じ柄なら繋がる
						if(bs==ns)	flg=true;
						break;
					case 1:										//色が違うなら繋がる
						// Suits 0 and 2 share a parity, as do 1 and 3.
						if((bs%2)!=(ns%2))	flg=true;
						break;
					case 2:										//色が同じなら繋がる
						if((bs%2)==(ns%2))	flg=true;
						break;
					case 3:										//関係なく繋がる
						flg=true;
						break;
					}
				}
			}
		}
		return flg;
	}

//ダイヤモンドに数字が置けるか判断(num:カード番号 pl:2ならスタック 3ならバトルフィールドから ff:trueなら実際に置く dp:置く列+1 0以下なら空いている列を探す)
	public boolean daiken(int num,int pl,int xx,boolean ff,int dp)
	{
		// With ff false this only tests. A pile accepts rank difst when empty, or the next rank of
		// its suit; e.g. a pile topped by rank 4 of suit 2 takes card 31.
		boolean sfl=false;
		if(num>0)	{
			int ncd,nst,bcd,bst,stn;
			ncd=(num-1)%13+1;
			nst=(num-1)/13;
			stn=0;
			// dp<=0 scans the piles in order and uses the first that accepts; stn keeps that
			// pile's index for the placement below.
			if(dp<=0)	{
				for(int i=0;i<4;i++)	{
					bst=di[0][i];
					bcd=di[1][i];
					stn=i;
					if(bcd==0)	{
						if(ncd==difst)	{
							sfl=true;
							break;
						}
					}
					else if(((bcd+1)==ncd)&&(bst==nst))	{
						sfl=true;
						break;
					}
				}
			}
			else	{
				stn=dp-1;
				bst=di[0][dp-1];
				bcd=di[1][dp-1];
				if(bcd==0)	{
					if(ncd==difst)	{
						sfl=true;
					}
				}
				else if(((bcd+1)==ncd)&&(bst==nst))	{
					sfl=true;
				}
			}
			// When placing, the card leaves the stack top or the last row of column xx, and sq
			// drops if that was the first face-up card.
			if(sfl&&ff)	{
				di[0][stn]=nst;
				di[1][stn]=ncd;
				di[2][stn]=num;
				dinum++;
				switch(pl)	{
				case 2:											//stackから置く場合
					st[stnum-1]=0;
					stnum--;
					break;
				case 3:											//バトルフィールドから置く場合
					int mai=ba[0][xx];
					ba[mai][xx]=0;
					ba[0][xx]--;
					if(sq[xx]==mai)	{
						sq[xx]=mai-1;
					}
					break;
				}
			}
		}
		return sfl;
	}

//カード置ける所ある？
	public boolean cardcheck()
	{
		boolean chkfl=false;						//置く場所があるか

		if(tenum>0)	{					//まず、手札からチェック
			int bfnum;
			// Every hand card is checked, not just the top, since turning cards can reach any of
			// them.
			for(int i=tenum;i>=1;i--)	{
				bfnum=te[i-1];
				if(daiken(bfnum,1,i,false,0)==true)	{
					chkfl=true;
					break;
				}
				for(int j=0;j<7;j++)	{
					int mai=ba[0][j];
					int nxnum=ba[mai][j];
					if(checkset(nxnum,bfnum,0,false)&&mai<30)	{
						chkfl=true;
						break;
					}
				}
				if(chkfl)	break;
			}
		}

		if(!chkfl&&stnum>0)	{
			int bfnum=st[stnum-1];
			if(daiken(bfnum,2,0,false,0)==false)	{
				for(int j=0;j<7;j++)	{
					int mai=ba[0][j];
					int nxnum=ba[mai][j];
					if(checkset(nxnum,bfnum,0,false)&&mai<30)	{
						if(hntfl)	{
							bfpl=2;chofl=true;
						}
						chkfl=true;
						break;
					}
				}
			}
			else	{
				if(hntfl)	{
					bfpl=2;chofl=true;
				}
				chkfl=true;
			}
		}

		if(!chkfl)	{						//バトルフィールドチェック
			search:
			for(int i=0;i<7;i++)	{
				int mai=ba[0][i];
				int nxnum=ba[mai][i];
				// A column's last card going to a pile counts as a move.
				if(mai>0&&daiken(nxnum,3,i,false,0)==true)	{
					if(hntfl)	{
						bfx=i;bfy=mai;bfpl=3;chofl=true;
					}
					chkfl=true;
					break;
				}
				for(int j=0;j<7;j++)	{
					int bfnum;
					int num=ba[0][j];
					if(num>0)	{
						bfnum=ba[num][j];
						if(checkset(nxnum,bfnum,0,false)&&mai<30)	{
							// Moving the last card counts when it is the column's only face-up
							// card, so a card would be uncovered; onto an empty column it counts
							// only if cards stay behind.
							if(num==sq[j])	{
								if(mai!=0)	{
									if(hntfl)	{
										bfx=j;bfy=num;bfpl=3;chofl=true;
									}
									chkfl=true;
									break search;
								}
								else	{
									if(num>1)	{		//空き列へは最後の１枚は移さない
										if(hntfl)	{
											bfx=j;bfy=num;bfpl=3;chofl=true;
										}
										chkfl=true;
										break search;
									}
								}
							}
							else	{
								// If face-up cards lie above it, the move counts only if the card
								// it leaves exposed could go to a pile.
								if(num>1)	{
									if(daiken(ba[num-1][j],3,j,false,0)==true)	{
										if(hntfl)	{
											bfx=j;bfy=num;bfpl=3;chofl=true;
										}
										chkfl=true;
										break;
									}
								}
							}
						}
						// Also tries moving the run that starts at the first face-up card; onto an
						// empty column it must leave face-down cards behind.
						if(sqfl>0)	{	//表向きの先頭カードからの移動も調べる
							bfnum=ba[sq[j]][j];
							if(checkset(nxnum,bfnum,0,false)&mai+num-sq[j]<30)	{
								if(mai!=0)	{
									if(hntfl)	{
										bfx=j;bfy=sq[j];bfpl=3;chofl=true;
									}
									chkfl=true;
									break search;
								}
								else	{		//空き列へは列全体を移さない
									if(sq[j]>1)	{
										if(hntfl)	{
											bfx=j;bfy=sq[j];bfpl=3;chofl=true;
										}
										chkfl=true;
										break search;
									}
								}
							}
							// With sqfl 2, runs starting at deeper face-up cards count only if the
							// card left exposed could go to a pile.
							if(sqfl==2)	{
								if(num>sq[j])	{
									for(int k=num;k>sq[j];k--)	{
										bfnum=ba[k][j];
										if(checkset(nxnum,bfnum,0,false)&&mai+num-k<30)	{
											if(k>1)	{		//空き列へは最後の１枚は移さない
												if(daiken(ba[k-1][j],3,j,false,0)==true)	{
													if(hntfl)	{
														chofl=true;bfpl=3;bfx=j;bfy=k;
													}
													chkfl=true;
													break search;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		if(!chkfl)	{			//だめ元でスタックカードチェック
			// Stack cards only count while the hand can still be refilled from the stack.
			if(tefl||(!tefl&&teuse==0))	{
				if(stnum>0)	{
					for(int i=0;i<stnum;i++)	{
						int bfnum=st[i];
						if(daiken(bfnum,2,i,false,0)==true)	{
							chkfl=true;
							break;
						}
						for(int j=0;j<7;j++)	{
							int mai=ba[0][j];
							int nxnum=ba[mai][j];
							if(checkset(nxnum,bfnum,0,false)&&mai<30)	{
								chkfl=true;
								break;
							}
						}
						if(chkfl)	break;
					}
				}
			}
		}

		if(!msgfl)	chkfl=true;
		else	{
			// Apart from msgfl off, false results only when the hand is empty, the game is
			// unfinished, tefl is off and the recycle is used up.
			if(tenum>0||dinum==52||tefl)	chkfl=true;
			if((!tefl)&&teuse<1)	chkfl=true;
		}
		return chkfl;
	}
	/**
	 * Climbs the parent chain to the enclosing Frame for the settings dialog; returns null when
	 * there is none.
	 */
	public Frame getFrame(){
		Container obj=getParent();
		while(!(obj instanceof Frame) && obj!=null)
			obj=obj.getParent();
		return (Frame)obj;
	}
}
