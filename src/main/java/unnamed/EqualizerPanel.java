/*
 * Shows the device's global audio equalizer as one vertical bar per band, with an on/off checkbox
 * above the bars, and lets keys or touch change band levels. The constructor reconciles the
 * device's band count with the arrays in EqualizerSettings, then shares those arrays with this
 * panel, so edits here also change EqualizerSettings. paint lays out the bars and stores
 * bandWidth, firstBandX and barHeight, and onPointer reads them for hit testing, so pointer input
 * only lines up after a paint has run.
 */
package unnamed;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.EffectControl;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EqualizerPanel extends Widget{
	private int[]centerFreqs;
	/**
	 * Same array object as EqualizerSettings.bandLevels, indexed by band, holding levels between
	 * minLevel and maxLevel.
	 */
	int[]bandLevels;
	private int minLevel;
	private int maxLevel;
	/**
	 * One twentieth of the level range, used per UP or DOWN press; for example, -1200 to 1200
	 * gives 120.
	 */
	private int levelStep;
	private int selectedBand=0;
	boolean enabled=false;
	/**
	 * Written by paint and read by onPointer, so hits match the last drawn layout.
	 */
	private int bandWidth;
	private int firstBandX;
	private int barHeight=0;
	private EqualizerControl equalizer;
	public EqualizerPanel(String s,int width,int height,CommandCanvas commandCanvas){
		super(s,width,height);
		TabPainter painter=new TabPainter();
		Image tImage=Image.createImage(width/2,Fonts.plainFont.getHeight()+3);
		tImage=painter.drawTab(tImage,Theme.fillColor);
		super.setImage(
				tImage		
		);
		equalizer=(EqualizerControl)GlobalManager.getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
		enabled=((EffectControl)equalizer).isEnabled();
		minLevel=equalizer.getMinBandLevel();
		maxLevel=equalizer.getMaxBandLevel();
		// Integer division, so a range under 20 gives a step of 0.
		levelStep=(maxLevel-minLevel)/20;

		String[]presets=((EffectControl)equalizer).getPresetNames();
		for(int i=0;i<presets.length;i++){
			Logger.debug("XMX13XMX"+presets[i]);
		}
		Logger.debug("XMX14XMX"+levelStep);
		// Device levels are used when nothing is stored or the band count has changed; otherwise
		// the stored levels are pushed to the device.
		if(EqualizerSettings.bandLevels.length==0||
				EqualizerSettings.bandLevels.length!=equalizer.getNumberOfBands()){
			EqualizerSettings.bandLevels=new int[equalizer.getNumberOfBands()];
			EqualizerSettings.centerFreqs=new int[equalizer.getNumberOfBands()];
			for(int i=0;i<EqualizerSettings.bandLevels.length;i++){
				EqualizerSettings.centerFreqs[i]=equalizer.getCenterFreq(i);
				EqualizerSettings.bandLevels[i]=equalizer.getBandLevel(i);
				Logger.debug("XMX15XMX"+equalizer.getCenterFreq(i)+"XMX16XMX"+equalizer.getBandLevel(i));
			}
		}else{
			// Frequencies are reread from the device even when stored levels are reused.
			EqualizerSettings.centerFreqs=new int[equalizer.getNumberOfBands()];
			for(int i=0;i<EqualizerSettings.centerFreqs.length;i++){
				EqualizerSettings.centerFreqs[i]=equalizer.getCenterFreq(i);
			}
			for(int i=0;i<EqualizerSettings.bandLevels.length;i++){
				// Each band is looked up through its center frequency rather than its index.
				equalizer.setBandLevel(EqualizerSettings.bandLevels[i],
						equalizer.getBand(EqualizerSettings.centerFreqs[i]));
			}
		}
		centerFreqs=EqualizerSettings.centerFreqs;
		bandLevels=EqualizerSettings.bandLevels;
	}

	public final void handleKey(int keyCode,int action){
		// With no bands, selectedBand 0 would index an empty array.
		if(bandLevels.length<=0)
			return;
		switch(action){
		case Canvas.LEFT:
			if(selectedBand>0){
				selectedBand--;
			}
			break;
		case Canvas.RIGHT:
			if(selectedBand<bandLevels.length-1){
				selectedBand++;
			}
			break;
		case Canvas.UP:
			if(bandLevels[selectedBand]<maxLevel){
				// A step can pass the limit, so it is clamped: level 1100 plus step 120 with
				// maximum 1200 becomes 1200, not 1220.
				bandLevels[selectedBand]+=levelStep;
				if(bandLevels[selectedBand]>maxLevel){
					bandLevels[selectedBand]=maxLevel;
				}
				equalizer.setBandLevel(bandLevels[selectedBand],selectedBand);
			}
			break;
		case Canvas.DOWN:
			if(bandLevels[selectedBand]>minLevel){
				bandLevels[selectedBand]-=levelStep;
				if(bandLevels[selectedBand]<minLevel){
					bandLevels[selectedBand]=minLevel;
				}
				equalizer.setBandLevel(bandLevels[selectedBand],selectedBand);
			}
			break;
		case Canvas.FIRE:
			enabled=!enabled;
			((EffectControl) equalizer).setEnabled(enabled);
			break;
		}
	}

	protected final void paint(Graphics g){
		// The label column is as wide as the maximum-level label plus 3 pixels, and the bands
		// share the rest of the width equally.
		int textWidth=g.getFont().stringWidth("+"+(maxLevel/100)+"dB")+3;
		bandWidth=(getInnerWidth()-textWidth)/centerFreqs.length;
		firstBandX=textWidth;
		int textY=0;
		g.setColor(0xdddddd);
		g.drawImage(enabled?Theme.checkedIcon:Theme.uncheckedIcon,5,2,Graphics.TOP|Graphics.LEFT);
		g.drawString("ON/OFF",7+Theme.checkedIcon.getWidth(),2,Graphics.TOP|Graphics.LEFT);
		// Bars start below the checkbox row; onPointer computes the same offset as icon height
		// plus 7.
		textY+=2+Theme.checkedIcon.getHeight()+5;
		// Leaves 20 pixels under the bars for the frequency labels.
		barHeight=getInnerHeight()-textY-20;
		// middle line
		g.setColor(0x666666);
		g.drawLine(5,barHeight/2+textY,getInnerWidth()-5,barHeight/2+textY);

		g.drawString("+"+(maxLevel/100)+"dB",2,textY,Graphics.LEFT|Graphics.TOP);
		g.drawString((minLevel/100)+"dB",2,textY+barHeight,Graphics.LEFT|Graphics.BOTTOM);
		int xPos=0;
		g.setColor(0xdddddd);
		for(int i=0;i<centerFreqs.length;i++){
			xPos=firstBandX+(i*bandWidth);
			if(i==selectedBand){
				g.drawRect(xPos-4,textY-2,8,barHeight+4);
			}
			// Level as a percentage of the range: minimum -1200, maximum 1200 and level 0 give
			// 1200*100/2400 = 50.
			GraphicsUtil.drawSeekBar(g,xPos,textY,barHeight,((bandLevels[i]-minLevel)*100)/(maxLevel-minLevel),false);
			String s="";
			// Integer division truncates, so 1500 is shown as "1k" and 14000 as "14k".
			if(centerFreqs[i]>=1000){
				s=""+(centerFreqs[i]/1000)+"k";
			}else{
				s=centerFreqs[i]+"";
			}
			g.drawString(s,xPos,textY+barHeight+4,Graphics.HCENTER|Graphics.TOP);
		}
	} 

	public final boolean onPointer(byte eventType, int pX, int pY) {
		if(eventType==1&&
				(pX>5&&pX<5+Theme.checkedIcon.getWidth())&&
				(pY>2&&pY<2+Theme.checkedIcon.getHeight())){
			// A tap on the checkbox goes through the FIRE path, so the device and the enabled flag
			// change together.
			handleKey(8,Canvas.FIRE);
			return true;
		}
		if((eventType==1||eventType==4)){
			int textY=Theme.checkedIcon.getHeight()+7;
			if(textY<pY&&pY<textY+barHeight+8){
				for(int i=0;i<centerFreqs.length;i++){
					if(((firstBandX+(i*bandWidth)-Widget.borderSize-3)<pX)&&(pX<(firstBandX+(i*bandWidth)+7+3))){
						selectedBand=i;
						//calc new level
						int by=pY-textY;
						// p is the tap depth in thousandths of the bar height, which keeps
						// precision in integer math.
						int p=1000*by/barHeight;
						int range=(maxLevel-minLevel);
						int raised=range*p/1000;
						// Depth is measured down from the top, so deeper taps give lower levels:
						// barHeight 200, tap depth 50, range 2400 and minimum -1200 give p 250,
						// raised 600 and level 600.
						int level=-(raised-Math.abs(minLevel));
						// keep the level inside the equalizer's range
						if(level<minLevel){
							level=minLevel;
						}
						if(level>maxLevel){
							level=maxLevel;
						}
						// Dragging only updates the stored array; the device gets the value when
						// event 2 arrives.
						bandLevels[selectedBand]=level;
						return true;
					}
				}
			}
		}
		if((eventType==2)){
			equalizer.setBandLevel(bandLevels[selectedBand],selectedBand);
		}
		return false;
	}

}
