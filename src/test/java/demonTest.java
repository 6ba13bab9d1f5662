/*
 * Tests one shared demon applet, opened once through host. Each test first resets the static rule
 * flags, then builds a position by writing demon's arrays directly. It sends mouse and action
 * events through the AWT event queue, then checks arrays, flags and pixels of the off-screen
 * buffer. Position helpers give board coordinates, which click and drag shift by zx and zy into
 * applet coordinates. The flags are static and the applet is shared, so each test depends on
 * reset, and on ready having finished before any board is touched.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

//アプレットをホストの代役で起動し、マウス操作で各機能を確かめる
public class demonTest	{
	static demon ap;

	@BeforeClass
	public static void open() throws Exception	{
		ap=host.open();
		ready(ap);
	}
	@Before
	public void reset()	{
		// These match the dialog defaults checked in settings: different colour, king only on
		// empty columns, move from the first face-up card, one return of the stack.
		demon.stfl=1;demon.bafl=1;demon.sqfl=1;demon.tefl=false;demon.msgfl=true;
	}

//読み込みスレッドが配り終えて描画するまで待つ
	static void ready(demon d) throws Exception	{
		// The join is bounded; if loading is still running after 30 seconds, the mtnum check fails
		// instead of hanging.
		d.th.join(30000);
		assertEquals(2,d.mtnum);
	}
//カード番号（s:0♠ 1♥ 2♣ 3♦ r:1〜13）
	static int cd(int s,int r)	{
		// Card 0 means an empty cell, so numbers run 1 to 52; for example cd(1,9) is 22.
		return s*13+r;
	}
//空の盤面
	static void board()	{
		ap.restart();
		for(int i=0;i<7;i++)	col(i,0);
		for(int i=0;i<24;i++)	ap.te[i]=0;
		ap.tenum=0;
	}
//列c：下から順にcs、そのうち下のdn枚は裏向き
	static void col(int c,int dn,int... cs)	{
		for(int j=0;j<31;j++)	ap.ba[j][c]=0;
		// Row 0 holds the count and rows 1 up hold the cards, bottom first.
		for(int j=0;j<cs.length;j++)	ap.ba[j+1][c]=cs[j];
		ap.ba[0][c]=cs.length;
		// sq is the 1-based row of the first face-up card. For example, col(1,2,a,b,c) gives sq 3,
		// so only c is face up; an empty column gets 0.
		ap.sq[c]=cs.length>0?dn+1:0;
	}
	static void stack(int... cs)	{
		for(int i=0;i<cs.length;i++)	ap.st[i]=cs[i];
		ap.stnum=cs.length;
	}
	static void pile(int p,int s,int r)	{
		// Rows of di hold suit, rank and card number for pile p.
		ap.di[0][p]=s;ap.di[1][p]=r;ap.di[2][p]=cd(s,r);
	}
//描画座標：列cのj枚目、ダイヤモンドp
	static int cx(int c)	{
		return ap.bax+c*(ap.cdw+ap.w)+ap.cdw/2;
	}
	static int cy(int c,int j)	{
		// The top card, or the first slot of an empty column thanks to Math.max, is fully visible,
		// so aim at the middle of the whole card. A covered card shows only an h-high strip, so
		// aim at h/2.
		if(j>=ap.ba[0][c])	return ap.bay+Math.max(j-1,0)*ap.h+ap.cdh/2;
		return ap.bay+(j-1)*ap.h+ap.h/2;
	}
	static int dx(int p)	{
		return ap.dix+p*(ap.cdw+ap.w)+ap.cdw/2;
	}
	static int px(demon d,int x,int y)	{
		// Alpha is masked off, so white faces read 0xffffff and faces darkened by DarkFilter read
		// 0x7f7f7f.
		return ((BufferedImage)d.imgbf).getRGB(x,y)&0xffffff;
	}

//マウス操作（アプレット座標）
	static void mouse(int id,int x,int y,int bt) throws Exception	{
		// invokeAndWait makes each handler finish before the next event or assertion.
		EventQueue.invokeAndWait(()->ap.dispatchEvent(new MouseEvent(ap,id,System.currentTimeMillis(),0,x,y,1,false,bt)));
	}
	static void click(int x,int y,int bt) throws Exception	{
		mouse(MouseEvent.MOUSE_PRESSED,x,y,bt);
		mouse(MouseEvent.MOUSE_RELEASED,x,y,bt);
		mouse(MouseEvent.MOUSE_CLICKED,x,y,bt);
	}
//盤面座標でのクリック・ドラッグ
	static void click(int x,int y) throws Exception	{
		click(x+ap.zx,y+ap.zy,MouseEvent.BUTTON1);
	}
	static void drag(int x1,int y1,int x2,int y2) throws Exception	{
		mouse(MouseEvent.MOUSE_PRESSED,x1+ap.zx,y1+ap.zy,MouseEvent.BUTTON1);
		// The midpoint event gives the applet at least one intermediate drag position before the
		// final one.
		mouse(MouseEvent.MOUSE_DRAGGED,(x1+x2)/2+ap.zx,(y1+y2)/2+ap.zy,MouseEvent.NOBUTTON);
		mouse(MouseEvent.MOUSE_DRAGGED,x2+ap.zx,y2+ap.zy,MouseEvent.NOBUTTON);
		mouse(MouseEvent.MOUSE_RELEASED,x2+ap.zx,y2+ap.zy,MouseEvent.BUTTON1);
	}
	static void push(Button b) throws Exception	{
		EventQueue.invokeAndWait(()->b.dispatchEvent(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,b.getLabel())));
	}
	static void hand() throws Exception	{
		click(ap.tex+ap.cdw/2,ap.tey+ap.cdh/2);
	}
	static void stk() throws Exception	{
		click(ap.stx+ap.cdw/2,ap.sty+ap.cdh/2);
	}

//配り終えた盤面：1〜7枚の列の一番上だけ表、手札24枚、52枚すべて1回ずつ
	static void dealt(demon d)	{
		// Counts are indexed by card number, with slot 0 unused; the final loop requires every
		// card exactly once.
		int[] n=new int[53];
		for(int i=0;i<7;i++)	{
			assertEquals(i+1,d.ba[0][i]);
			assertEquals(i+1,d.sq[i]);
			for(int j=1;j<=i+1;j++)	n[d.ba[j][i]]++;
			int x=d.bax+i*(d.cdw+d.w)+d.cdw/2;
			// Column i's top card sits at row offset i*h and must show a white face; the bottom
			// card of any longer column must not.
			assertEquals(0xffffff,px(d,x,d.bay+i*d.h+d.cdh/2));
			if(i>0)	assertNotEquals(0xffffff,px(d,x,d.bay+d.h/2));
		}
		assertEquals(24,d.tenum);
		for(int i=0;i<24;i++)	n[d.te[i]]++;
		for(int k=1;k<=52;k++)	assertEquals(1,n[k]);
		assertEquals(0,d.stnum);
		assertEquals(0,d.dinum);
		assertNotEquals(0xffffff,px(d,d.tex+d.cdw/2,d.tey+d.cdh/2));
	}

	@Test
	public void deal() throws Exception	{
		// A second, fresh applet checks the very first deal; the shared one is then checked again
		// after a retry.
		demon d=host.open();
		ready(d);
		dealt(d);
		hand();
		push(ap.trybt);
		dealt(ap);
	}

	@Test
	public void handToStack() throws Exception	{
		board();
		// The card at index tenum-1 counts as the hand's top, which is why the first click moves
		// the four.
		ap.te[0]=cd(0,2);ap.te[1]=cd(0,3);ap.te[2]=cd(0,4);ap.tenum=3;
		hand();
		assertEquals(1,ap.stnum);
		assertEquals(cd(0,4),ap.st[0]);
		hand();hand();
		// Clicking an empty hand moves the stack back; te[2] again holds the four, so order is
		// preserved.
		hand();								//スタックを手札へ戻す
		assertEquals(3,ap.tenum);
		assertEquals(0,ap.stnum);
		assertEquals(cd(0,4),ap.te[2]);
		hand();hand();hand();
		hand();								//2回目は戻らない
		assertEquals(0,ap.tenum);
		assertEquals(3,ap.stnum);
		demon.tefl=true;
		hand();
		assertEquals(3,ap.tenum);
	}

	@Test
	public void toFoundation() throws Exception	{
		board();
		// The stack's top is its last entry, the ace of spades.
		stack(cd(2,5),cd(0,1));
		col(0,1,cd(1,9),cd(0,2));
		stk();
		assertEquals(cd(0,1),ap.di[2][0]);
		click(cx(0),cy(0,2));
		assertEquals(cd(0,2),ap.di[2][0]);
		assertEquals(2,ap.dinum);
		assertEquals(1,ap.ba[0][0]);
		// Only one card is left and sq is 1, so the face-down nine was turned up.
		assertEquals(1,ap.sq[0]);				//裏向きのカードが表になる
		// The five of clubs fits nowhere, so it is selected and drawn darkened.
		stk();								//どこにも置けないカードは選択
		assertTrue(ap.chofl);
		assertEquals(2,ap.bfpl);
		assertEquals(0x7f7f7f,px(ap,ap.stx+ap.cdw/2,ap.sty+ap.cdh/2));
	}

	@Test
	public void moveSelected() throws Exception	{
		board();
		col(0,1,cd(2,2),cd(0,8));
		col(1,0,cd(1,9));
		col(2,0,cd(3,7),cd(2,6));
		stack(cd(0,5));
		click(cx(0),cy(0,2));
		click(cx(1),cy(1,1));
		assertEquals(2,ap.ba[0][1]);
		assertEquals(cd(0,8),ap.ba[2][1]);
		assertEquals(1,ap.ba[0][0]);
		assertEquals(1,ap.sq[0]);
		// Selecting the stack five and clicking a non-matching column clears the selection and
		// moves nothing.
		stk();								//置けない所へはそのまま
		click(cx(1),cy(1,2));
		assertFalse(ap.chofl);
		assertEquals(2,ap.ba[0][1]);
		assertEquals(1,ap.stnum);
		// sq is 1, so clicking the bottom card lifts both cards, the seven and the six, onto the
		// eight: the count becomes 4.
		click(cx(2),cy(2,1));					//表向きの先頭から列ごと
		click(cx(1),cy(1,2));
		assertEquals(4,ap.ba[0][1]);
		assertEquals(cd(2,6),ap.ba[4][1]);
		assertEquals(0,ap.ba[0][2]);
		stack(cd(1,7));
		stk();								//途中のカードに合っても一番上に合わなければ置かない
		click(cx(1),cy(1,2));
		assertEquals(4,ap.ba[0][1]);
		assertEquals(1,ap.stnum);
	}

	@Test
	public void hintAndPile() throws Exception	{
		board();
		stack(cd(1,1));
		col(0,0,cd(0,5));
		// Two right-clicks near allx turn the hint on; the hint selects the stack ace.
		click(ap.allx+12,3,MouseEvent.BUTTON3);
		click(ap.allx+12,3,MouseEvent.BUTTON3);
		assertTrue(ap.hntfl);
		assertTrue(ap.chofl);
		assertEquals(2,ap.bfpl);
		assertEquals(0x7f7f7f,px(ap,ap.stx+ap.cdw/2,ap.sty+ap.cdh/2));
		click(dx(2),ap.diy+ap.cdh/2);			//選んだダイヤモンドへ
		assertEquals(cd(1,1),ap.di[2][2]);
		// The ace goes to the clicked pile 2, not the first free pile.
		assertEquals(0,ap.di[2][0]);
	}

	@Test
	public void dragCards() throws Exception	{
		board();
		stack(cd(1,8));
		col(0,0,cd(0,9));
		col(1,2,cd(0,3),cd(0,4),cd(3,1));
		col(2,1,cd(3,3),cd(2,7),cd(1,6));
		drag(ap.stx+ap.cdw/2,ap.sty+ap.cdh/2,cx(0),cy(0,1));
		assertEquals(cd(1,8),ap.ba[2][0]);
		assertEquals(0,ap.stnum);
		// The clubs seven in row 2 is the first face-up card, so it carries the hearts six with
		// it.
		drag(cx(2),cy(2,2),cx(0),cy(0,2));
		assertEquals(4,ap.ba[0][0]);
		assertEquals(1,ap.ba[0][2]);
		assertEquals(1,ap.sq[2]);
		stack(cd(3,8));
		drag(ap.stx+ap.cdw/2,ap.sty+ap.cdh/2,cx(0),cy(0,1));	//一番上に合わなければ置かない
		assertEquals(4,ap.ba[0][0]);
		assertEquals(1,ap.stnum);
		drag(cx(1),cy(1,3),dx(3),ap.diy+ap.cdh/2);
		assertEquals(cd(3,1),ap.di[2][3]);
		// The ace left row 3, so sq drops to 2 and the card below turns face up.
		assertEquals(2,ap.sq[1]);
	}

	@Test
	public void blocked() throws Exception	{
		board();
		// Columns alternate spades and clubs, ranks 2 to 8; with stfl 1 no black-on-black move
		// exists.
		for(int i=0;i<7;i++)	col(i,0,cd(i%2*2,i+2));
		stack(cd(2,5));
		// With teuse 1, clicking the empty hand does not end the game; with 0 the same click does.
		ap.teuse=1;
		hand();
		assertFalse(ap.finishfl);
		ap.teuse=0;
		hand();
		assertTrue(ap.finishfl);
	}

	@Test
	public void win() throws Exception	{
		board();
		// Three piles are complete and diamonds stops at the queen, so the diamond king is the
		// last card.
		for(int s=0;s<3;s++)	pile(s,s,13);
		pile(3,3,12);
		ap.dinum=51;
		col(0,0,cd(3,13));
		click(cx(0),cy(0,1));
		assertEquals(52,ap.dinum);
		ap.th.join(10000);
		assertEquals(17,ap.mtnum);				//15文字を1文字ずつ
	}

//checkset：stflごとの柄、空き列のbafl、udとakfl
	@Test
	public void checksetRules()	{
		int s8=cd(0,8),s9=cd(0,9),h9=cd(1,9),c9=cd(2,9);
		// Rows are stfl 0 to 3; columns show whether the spade, heart or club nine goes with the
		// spade eight.
		boolean[][] ok={{true,false,false},{false,true,false},{true,false,true},{true,true,true}};
		for(int f=0;f<4;f++)	{
			demon.stfl=f;
			assertEquals(ok[f][0],ap.checkset(s9,s8,0,false));
			assertEquals(ok[f][1],ap.checkset(h9,s8,0,false));
			assertEquals(ok[f][2],ap.checkset(c9,s8,0,false));
		}
		assertFalse(ap.checkset(h9,cd(0,7),0,false));
		// With the third argument 1 the first card must be one lower; with 2 either direction is
		// accepted.
		assertTrue(ap.checkset(cd(1,7),s8,1,false));
		assertFalse(ap.checkset(h9,s8,1,false));
		assertTrue(ap.checkset(h9,s8,2,false)&&ap.checkset(cd(1,7),s8,2,false));
		// The boolean lets ace follow king when ascending, or king follow ace when descending.
		assertFalse(ap.checkset(cd(1,1),cd(0,13),0,false));
		assertTrue(ap.checkset(cd(1,1),cd(0,13),0,true));
		assertFalse(ap.checkset(cd(1,13),cd(0,1),1,false));
		assertTrue(ap.checkset(cd(1,13),cd(0,1),1,true));
		assertTrue(ap.checkset(cd(1,1),cd(0,13),2,true)&&ap.checkset(cd(1,13),cd(0,1),2,true));
		int k=cd(0,13),q=cd(0,12),f4=cd(0,4);
		// A first argument of 0 means an empty column: bafl 1 accepts only a king, bafl 2 any
		// card, and bafl 3 the rank below difst, wrapping 1 to king.
		assertTrue(ap.checkset(0,k,0,false));
		assertFalse(ap.checkset(0,q,0,false));
		demon.bafl=2;
		assertTrue(ap.checkset(0,q,0,false));
		demon.bafl=3;
		ap.difst=1;
		assertTrue(ap.checkset(0,k,0,false));
		assertFalse(ap.checkset(0,q,0,false));
		ap.difst=5;
		assertTrue(ap.checkset(0,f4,0,false));
		assertFalse(ap.checkset(0,k,0,false));
		// difst is not reset before each test, so it is restored here.
		ap.difst=1;
	}

//daiken：開始の数、同じ柄の次の数、指定のダイヤモンド
	@Test
	public void daikenRules()	{
		board();
		assertTrue(ap.daiken(cd(1,1),2,0,false,0));
		assertFalse(ap.daiken(cd(1,2),2,0,false,0));
		ap.difst=2;
		assertTrue(ap.daiken(cd(1,2),2,0,false,0));
		assertFalse(ap.daiken(cd(1,1),2,0,false,0));
		ap.difst=1;
		// The occupied piles stop their suits from starting again, so the clubs ace is refused.
		pile(0,0,3);pile(1,1,5);pile(2,2,13);pile(3,3,1);
		assertTrue(ap.daiken(cd(1,6),2,0,false,0));
		assertTrue(ap.daiken(cd(0,4),2,0,false,0));
		assertFalse(ap.daiken(cd(1,7),2,0,false,0));
		assertFalse(ap.daiken(cd(0,6),2,0,false,0));
		assertFalse(ap.daiken(cd(2,1),2,0,false,0));
		// The last argument limits placement to the given pile: the hearts six fits pile 2 but not
		// pile 1.
		assertTrue(ap.daiken(cd(1,6),2,0,false,2));
		assertFalse(ap.daiken(cd(1,6),2,0,false,1));
		// daiken only tests the move: the count and the piles stay unchanged.
		assertEquals(0,ap.dinum);
		assertEquals(cd(1,5),ap.di[2][1]);
	}

//cardcheck：手札を戻せない盤面での手の探索（ヒントの印）
	static boolean check()	{
		ap.teuse=1;
		ap.hntfl=true;
		// bfx, bfy and bfpl are cleared so each search's mark can be read afresh.
		ap.bfx=0;ap.bfy=0;ap.bfpl=0;
		return ap.cardcheck();
	}
	@Test
	public void cardcheckSearch()	{
		board();
		col(0,0,cd(0,9));
		col(1,1,cd(2,3),cd(1,8));
		assertTrue(check());					//列の一番上から
		// The mark points at column 1, row 2, the hearts eight that fits on the spade nine.
		assertEquals(1,ap.bfx);
		assertEquals(2,ap.bfy);
		col(1,1,cd(2,3),cd(1,8),cd(0,7));
		demon.sqfl=0;
		// With only the top card movable, the seven has nowhere to go.
		assertFalse(check());
		demon.sqfl=1;							//表向きの先頭から
		assertTrue(check());
		assertEquals(2,ap.bfy);
		// The eight moves off a face-up card only when that card can then go to a pile: the ace
		// can, the five cannot.
		col(1,0,cd(3,1),cd(1,8));				//下のカードがダイヤモンドへ行ける時だけ
		assertTrue(check());
		assertEquals(2,ap.bfy);
		col(1,0,cd(3,5),cd(1,8));
		assertFalse(check());
		board();
		// An empty column counts only if moving the king exposes a face-down card.
		col(1,1,cd(2,3),cd(0,13));				//空き列へはキングの下が裏向きの時だけ
		assertTrue(check());
		col(1,0,cd(0,13));
		assertFalse(check());
		demon.tefl=true;
		assertTrue(check());
		demon.tefl=false;
		demon.msgfl=false;
		assertTrue(check());
	}

//設定ダイアログ
	static SetDmn dialog() throws Exception	{
		// invokeLater keeps the test thread free of the handler that opens the dialog. The loop
		// then polls open windows every 50 ms for up to 10 seconds.
		EventQueue.invokeLater(()->ap.setbt.dispatchEvent(new ActionEvent(ap.setbt,ActionEvent.ACTION_PERFORMED,ap.setbt.getLabel())));
		for(int i=0;i<200;i++)	{
			for(Window w:Window.getWindows())
				if(w instanceof SetDmn&&w.isShowing())	return (SetDmn)w;
			Thread.sleep(50);
		}
		throw new AssertionError("設定ダイアログが開かない");
	}
	static void close(Button b) throws Exception	{
		push(b);
		// An empty task queued behind the button event returns only after all earlier events have
		// run.
		EventQueue.invokeAndWait(()->{});		//actionPerformedの残りを待つ
	}
	@Test
	public void settings() throws Exception	{
		push(ap.trybt);
		hand();
		int bk=px(ap,ap.tex+ap.cdw/2,ap.tey+ap.cdh/2);
		SetDmn d=dialog();
		assertEquals(demon.backnum,d.bknum);
		assertEquals(1,d.stch.getSelectedIndex());
		assertFalse(d.tecb.getState());
		EventQueue.invokeAndWait(()->{
			// The x is 25+3*(cdw+10); minus the 5 margin and divided by cdw+10 gives slot 3
			// whenever cdw exceeds 15.
			d.bkcv.dispatchEvent(new MouseEvent(d.bkcv,MouseEvent.MOUSE_PRESSED,0,0,10+3*(demon.cdw+10)+20,50,1,false,MouseEvent.BUTTON1));
			d.stch.select(3);
			d.tecb.setState(true);
		});
		close(d.okbt);
		assertEquals(3,demon.backnum);
		assertEquals(3,demon.stfl);
		assertTrue(demon.tefl);
		assertEquals(1,demon.sqfl);
		assertEquals(1,demon.bafl);
		assertTrue(demon.msgfl);
		// Accepting the settings redealt the game: the card drawn earlier is back, and the hand's
		// back image changed.
		assertEquals(24,ap.tenum);
		assertEquals(0,ap.stnum);
		assertNotEquals(bk,px(ap,ap.tex+ap.cdw/2,ap.tey+ap.cdh/2));
	}
	@Test
	public void settingsCancel() throws Exception	{
		push(ap.trybt);
		hand();
		SetDmn d=dialog();
		EventQueue.invokeAndWait(()->{
			d.stch.select(0);
			d.tecb.setState(true);
		});
		close(d.cnbt);
		assertFalse(d.isShowing());
		assertEquals(1,demon.stfl);
		assertFalse(demon.tefl);
		// Cancel changed nothing, so the card drawn before opening the dialog is still on the
		// stack.
		assertEquals(1,ap.stnum);
	}
}
