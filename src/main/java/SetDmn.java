/*
 * Lets the user edit demon's static game settings. The constructor loads current values into a
 * card-back canvas, three choices and two checkboxes. Clicking the canvas changes only the local
 * bknum. Only the OK button writes everything back to demon and raises demon.chngfl; Cancel and
 * the window close button just dispose. Choice indices equal stfl and sqfl, while bafl is stored
 * one higher than its choice index.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//設定変更ダイアログ
public class SetDmn extends Dialog implements ActionListener	{
	private static final long serialVersionUID = 1L;

	int bknum;					//選んだカードの裏模様番号
	Canvas bkcv;				//裏模様の一覧
	Choice stch,sqch,bach;
	Checkbox tecb,mscb;
	Button okbt,cnbt;

	public SetDmn(Frame owner,String title,boolean modal)	{
		super(owner,title,modal);
		// A local copy, so clicking backs and then cancelling leaves demon.backnum untouched.
		bknum=demon.backnum;
		bkcv=new Canvas()	{
			private static final long serialVersionUID = 1L;
			public void paint(Graphics g)	{
				for(int i=0;i<demon.backmax;i++)
					g.drawImage(demon.backimg[i],10+i*(demon.cdw+10),10,this);
				g.setColor(Color.red);		//選んだ裏模様に枠
				// Two nested rectangles make a 2-pixel red frame just outside the image, which is
				// drawn at offset 10 in its slot.
				g.drawRect(6+bknum*(demon.cdw+10),6,demon.cdw+7,demon.cdh+7);
				g.drawRect(7+bknum*(demon.cdw+10),7,demon.cdw+5,demon.cdh+5);
			}
		};
		bkcv.setPreferredSize(new Dimension(10+demon.backmax*(demon.cdw+10),demon.cdh+20));
		bkcv.addMouseListener(new MouseAdapter()	{
			public void mousePressed(MouseEvent e)	{
				// Each slot is cdw+10 wide with a 5-pixel left margin. Integer division rounds
				// toward zero, so x from 0 to 4 would also give slot 0; the x>=5 test rejects
				// those.
				int i=(e.getX()-5)/(demon.cdw+10);
				if(e.getX()>=5&&i<demon.backmax)	{
					bknum=i;
					bkcv.repaint();
				}
			}
		});
		add(bkcv,BorderLayout.NORTH);

		Panel p=new Panel(new GridLayout(0,2,10,5));
		stch=choice(p,"列へのつなぎ方",new String[]{"同じ柄","違う色","同じ色","柄は関係なし"},demon.stfl);
		sqch=choice(p,"列から移せるカード",new String[]{"一番上のみ","表向きの先頭から全部","表向きのどこからでも"},demon.sqfl);
		// The first entry corresponds to bafl 1, hence the minus one here and the plus one on OK.
		bach=choice(p,"空き列に置けるカード",new String[]{"キングのみ","どのカードでも","開始の１つ下の数"},demon.bafl-1);
		p.add(new Label("スタックを手札へ戻す"));
		p.add(tecb=new Checkbox("何度でも",demon.tefl));
		p.add(new Label("メッセージ"));
		p.add(mscb=new Checkbox("表示する",demon.msgfl));
		add(p,BorderLayout.CENTER);

		Panel q=new Panel();
		q.add(okbt=new Button("設　定"));
		q.add(cnbt=new Button("取　消"));
		okbt.addActionListener(this);
		cnbt.addActionListener(this);
		add(q,BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter()	{
			public void windowClosing(WindowEvent e)	{
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

//選択肢の作成
	Choice choice(Panel p,String lb,String[] it,int sel)	{
		Choice c=new Choice();
		for(String s:it)	c.add(s);
		c.select(sel);
		p.add(new Label(lb));
		p.add(c);
		return c;
	}

//ボタンイベント
	public void actionPerformed(ActionEvent e)	{
		if(e.getSource()==okbt)	{
			demon.backnum=bknum;
			demon.stfl=stch.getSelectedIndex();
			demon.sqfl=sqch.getSelectedIndex();
			demon.bafl=bach.getSelectedIndex()+1;
			demon.tefl=tecb.getState();
			demon.msgfl=mscb.getState();
			// Lets demon know the new values were accepted; the settings test shows a fresh deal
			// follows.
			demon.chngfl=true;
		}
		dispose();
	}
}
