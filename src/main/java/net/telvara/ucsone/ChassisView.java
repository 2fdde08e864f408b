/*
 * Draws one blade chassis as a custom image view and turns taps into navigation and blade power or
 * locator commands. Callers push state in through the setters (slot models, PSU presence, per-slot
 * text attributes, fault counts and logs, locator flags). onDraw renders either an eight-slot
 * chassis grid with PSUs or a single-blade detail page, depending on mShowChas. onTouchEvent
 * hit-tests against the same pixel layout, switches between the two pages, and starts worker
 * threads that log in through UcsXmlApi and send one command. Hit boxes in onTouchEvent mirror the
 * coordinates in onDraw, so both must change together.
 */
package net.telvara.ucsone;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Every layout value is measured in pixels from the horizontal centre of the view, with fixed
 * vertical offsets.
 */
public class ChassisView extends ImageView {
	
	Preferences mPrefs;
	StringBuffer mLogs;
	TextView mCaption;
	UcsXmlApi api;
	
	/**
	 * Per-slot text buffers start null, so setBladeAttrs must run for every drawn slot before the
	 * first draw. On views wider than 320 px, chassis mode reads them for every slot whose model
	 * is not NONE.
	 */
	public ChassisView(Context context,
                       int chassisNr) {
		super(context);
		setFocusable(true);
		
		mContext = context;
		mChassisNr = chassisNr;
		
		/* Error/fault icons */
		mFaultIcons[FAULT_CRIT] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_critical);
		mFaultIcons[FAULT_MAJR] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_major);
		mFaultIcons[FAULT_MINR] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_minor);
		mFaultIcons[FAULT_WARN] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_warning);

		/* Default to no blades for all 8 slots */
		for(int i=1;i<=8;i++) {
			// Slot 0 is not filled here, because slots are numbered 1 to 8.
			mBlade[i] = BPNL;
		}

		/* Blank panel */
		mBitmap[BPNL] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_bp);
		
		/* Blades */
		mBitmap[B200] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_b200);
		mBitmap[B250] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_b250);
		mBitmap[B230] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_b230);
		mBitmap[B440] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_b440);
		
		/* PSUs */
		mBitmap[PSU] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_psu);
		mBitmap[PBL] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_psu_bp);
		
		/* Chassis ends */
		mBitmap[CHL] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_ch_l);
		mBitmap[CHR] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_ch_r);
		
		/* Blade Buttons */
		mButton[BUT_BOOT_BLUE] = BitmapFactory.decodeResource(getResources(), R.drawable.but_boot_blue);
		mButton[BUT_BOOT_GRAY] = BitmapFactory.decodeResource(getResources(), R.drawable.but_boot_gray);
		mButton[BUT_DOWN_BLUE] = BitmapFactory.decodeResource(getResources(), R.drawable.but_down_blue);
		mButton[BUT_DOWN_GRAY] = BitmapFactory.decodeResource(getResources(), R.drawable.but_down_gray);
		mButton[LOCA_LED_BLUE] = BitmapFactory.decodeResource(getResources(), R.drawable.locator_blue);
		mButton[LOCA_LED_GRAY] = BitmapFactory.decodeResource(getResources(), R.drawable.locator_gray);
		
		/* Status Icons */
		mStatus[STATUS_DOWN] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_down);
		mStatus[STATUS_UPOK] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_upok);
		
		
		/* Set no initial faults */
        for(int bl=0;bl<=8;bl++) {
			for(int f=0;f<=4;f++) {
				mFaults[bl][f] = 0;
				mErrors[bl][f] = new StringBuffer();
			}
		}
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// These values feed every layout calculation and stay 0 until the first layout pass.
		mViewWdth = w; 
		mViewHght = h;
		super.onSizeChanged(w,h,oldw,oldh);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint mPaint;
		Rect rChassis[];

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			rChassis = new Rect[2];
			mPaint.setColor(Color.BLACK);
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTextSize(15);

			canvas.drawColor(Color.LTGRAY);

			// Row 0 of the fault arrays holds the chassis-wide counts, and a blade row is used
			// only on the blade page.
			int bl = 0;
			if(!mShowChas)
				bl = mBladeNr;

			// Faults at top
			int iTop = 6;
			int iBot = iTop+24;
			// The four icons are 24 px wide and start 65 px apart from centre-125. At width 480
			// their left edges are 115, 180, 245 and 310, with the count text starting at each
			// icon's right edge.
			int iLft = (mViewWdth/2)-125;
			int iRgt = iLft+24;
			Rect rFault = new Rect(iLft,iTop,iRgt,iBot);
			String sFault = " : " + mFaults[bl][FAULT_CRIT];
			canvas.drawBitmap(mFaultIcons[FAULT_CRIT], null, rFault, null);
			canvas.drawText(sFault, iRgt, iTop+18, mPaint);

			iLft += 65;
			iRgt = iLft+24;
			Rect rFault1 = new Rect(iLft,iTop,iRgt,iBot);
			sFault = " : " + mFaults[bl][FAULT_MAJR];
			canvas.drawBitmap(mFaultIcons[FAULT_MAJR], null, rFault1, null);
			canvas.drawText(sFault, iRgt, iTop+18, mPaint);

			iLft += 65;
			iRgt = iLft+24;
			Rect rFault2 = new Rect(iLft,iTop,iRgt,iBot);
			sFault = " : " + mFaults[bl][FAULT_MINR];
			canvas.drawBitmap(mFaultIcons[FAULT_MINR], null, rFault2, null);
			canvas.drawText(sFault, iRgt, iTop+18, mPaint);

			iLft += 65;
			iRgt = iLft+24;
			Rect rFault3 = new Rect(iLft,iTop,iRgt,iBot);
			sFault = " : " + mFaults[bl][FAULT_WARN];
			canvas.drawBitmap(mFaultIcons[FAULT_WARN], null, rFault3, null);
			canvas.drawText(sFault, iRgt, iTop+18, mPaint);

			int rowLeft = mViewWdth/2-125;
			int rowRight = mViewWdth/2+125;

			// UCS img centered
			iTop = iBot + 12;
			iBot = iTop+120;
			if(mShowChas) {
				iRgt = (mViewWdth/2)-120;
				iLft = iRgt-15;
				rChassis[0] = new Rect(iLft,iTop,iRgt,iBot);
				canvas.drawBitmap(mBitmap[CHL], null, rChassis[0], null);
				iLft = (mViewWdth/2)+120;
				iRgt = iLft+15;
				rChassis[1] = new Rect(iLft,iTop,iRgt,iBot);
				canvas.drawBitmap(mBitmap[CHR], null, rChassis[1], null);
			}

			// Blades in chassis mode
			if(mShowChas) {
				for(int y=0;y<4;y++) {
					for(int x=0;x<2;x++) {
						// Slots run left to right, then top to bottom. For example, y=1 and x=1
						// gives slot 4, at y 72 to 102 and x from centre to centre+120.
						int slot = y*2+x+1;
						int iTmp = 42+(y*30);
						iBot = iTmp+30;
						iLft = (mViewWdth/2)+((x-1)*120);
						iRgt = iLft+120;
						// Extend beyond central separator for full and ALL/EX slots
						if(x==0 && (mBlade[slot]==B250 || mBlade[slot]==B440)) 
							iRgt += 120;
						// Skip right slot covered by a full/ALL/EX slot to its left
						if(x==1 && (mBlade[slot-1]==B250 || mBlade[slot-1]==B440)) {
							continue;
						}
						Rect rBlade = new Rect(iLft,iTmp,iRgt,iBot);
						// BPNL is not NONE, so empty slots also reach the label code and need
						// their buffers set.
						if(mBlade[slot]!=NONE) {
							canvas.drawBitmap(mBitmap[mBlade[slot]], null, rBlade, null);
							if(mViewWdth>320 ) {
								// To the left/right on views wider than 320 pixels
								if(x==0) {
									mPaint.setTextSize(12);
									mPaint.setTextAlign(Align.RIGHT);
									iRgt = (mViewWdth/2)-150;
									canvas.drawText(mBladeProduct[slot].toString(), iRgt, iBot-10, mPaint);
									
									// Blade up/down status icon
									if(mBladePower[slot].toString().contentEquals("on")) {
										Rect rStatus = new Rect((mViewWdth/2)-225,iBot-24,(mViewWdth/2)-210,iBot-6);
										canvas.drawBitmap(mStatus[STATUS_UPOK], null, rStatus, null);
									} else {
										Rect rStatus = new Rect((mViewWdth/2)-225,iBot-24,(mViewWdth/2)-210,iBot-6);
										canvas.drawBitmap(mStatus[STATUS_DOWN], null, rStatus, null);
									}

									mPaint.setTextAlign(Align.LEFT);
									mPaint.setTextSize(15);
								} else {
									mPaint.setTextSize(12);
									iLft = (mViewWdth/2)+150;
									canvas.drawText(mBladeProduct[slot].toString(), iLft, iBot-10, mPaint);
									
									// Blade up/down status icon
									if(mBladePower[slot].toString().contentEquals("on")) {
										Rect rStatus = new Rect((mViewWdth/2)+210,iBot-24,(mViewWdth/2)+225,iBot-7);
										canvas.drawBitmap(mStatus[STATUS_UPOK], null, rStatus, null);
									} else {
										Rect rStatus = new Rect((mViewWdth/2)+210,iBot-24,(mViewWdth/2)+225,iBot-6);
										canvas.drawBitmap(mStatus[STATUS_DOWN], null, rStatus, null);
									}
									
									mPaint.setTextSize(15);
								}
							}
							// This block is separate from the one above, so views wider than 480
							// px show both the product name (±150) and the profile (±240).
							if(mViewWdth>480) {
								// Service profile on views wider than 480 pixels
								if(x==0) {
									mPaint.setTextSize(12);
									mPaint.setTextAlign(Align.RIGHT);
									iRgt = (mViewWdth/2)-240;
									canvas.drawText(mBladeProfile[slot].toString(), iRgt, iBot-10, mPaint);
									mPaint.setTextAlign(Align.LEFT);
									mPaint.setTextSize(15);
								} else {
									mPaint.setTextSize(12);
									iLft = (mViewWdth/2)+240;
									canvas.drawText(mBladeProfile[slot].toString(), iLft, iBot-10, mPaint);
									mPaint.setTextSize(15);
								}
							}
						} else {
							canvas.drawBitmap(mBitmap[BPNL], null, rBlade, null);
						}
					}
				}
			}

			// Blade info in blade mode
			if(!mShowChas) {
				iTop = 42;
				iBot = iTop+30;
				iLft = (mViewWdth/2)-120;
				iRgt = iLft+120;
				if(mBlade[mBladeNr]==B250 || mBlade[mBladeNr]==B440)
					iRgt += 120;
				Rect rBlade = new Rect(iLft,iTop,iRgt,iBot);
				canvas.drawBitmap(mBitmap[mBlade[mBladeNr]], null, rBlade, null);

				mPaint.setColor(Color.BLACK);
				mPaint.setTypeface(Typeface.DEFAULT_BOLD);
				mPaint.setTextSize(18);
				iBot += 26;
				iLft = (mViewWdth/2)-120;
				canvas.drawText(mBladeProduct[mBladeNr].toString(), iLft, iBot, mPaint);

				mPaint.setTypeface(Typeface.DEFAULT);
				mPaint.setTextSize(12);
				iBot -= 3;
				iLft = (mViewWdth/2);
				canvas.drawText(mBladeCpu[mBladeNr].toString() + " (" + mBladeCores[mBladeNr].toString() + "C)", iLft, iBot, mPaint);
				iBot += 16;
				// The memory text must be a decimal integer, or parseInt throws. Integer division
				// truncates, so "49152" becomes 48 GB and "1500" becomes 1 GB.
				int gb = Integer.parseInt(mBladeMemory[mBladeNr].toString());
				gb /= 1024;
				canvas.drawText(gb + " GB", iLft, iBot, mPaint);

				iBot += 16;
				iLft = (mViewWdth/2)-120;
				if(mBladeAssoc[mBladeNr].toString().contentEquals("associated")) {
					canvas.drawText("associated", iLft, iBot, mPaint);
				} else {
					canvas.drawText("available", iLft, iBot, mPaint);
				}
				iLft = (mViewWdth/2);
				canvas.drawText(mBladePower[mBladeNr].toString(), iLft, iBot, mPaint);

				iBot += 16;
				iLft = (mViewWdth/2)-120;
				canvas.drawText(mBladeProfile[mBladeNr].toString(), iLft, iBot, mPaint);

				// With the text lines above, the buttons land at y 161 to 183: boot at
				// centre-120..-40 and down at centre-20..+60. The y 150 to 190 band in
				// onTouchEvent relies on these positions.
				iTop = iBot + 18;
				iBot = iTop+22;
				iLft = (mViewWdth/2)-120;
				iRgt = iLft+80;
				Rect rButton = new Rect(iLft,iTop,iRgt,iBot);
				// Boot is shown active only for an associated blade that is off, and down only for
				// one that is on. The tap handler checks the same conditions.
				if(mBladeAssoc[mBladeNr].toString().contentEquals("associated") &&
						mBladePower[mBladeNr].toString().contentEquals("off")) {
					canvas.drawBitmap(mButton[BUT_BOOT_BLUE], null, rButton, null);
				} else {
					canvas.drawBitmap(mButton[BUT_BOOT_GRAY], null, rButton, null);
				}

				iLft = iRgt+20;
				iRgt = iLft+80;
				rButton = new Rect(iLft,iTop,iRgt,iBot);
				if(mBladeAssoc[mBladeNr].toString().contentEquals("associated") &&
						mBladePower[mBladeNr].toString().contentEquals("on")) {
					canvas.drawBitmap(mButton[BUT_DOWN_BLUE], null, rButton, null);
				} else {
					canvas.drawBitmap(mButton[BUT_DOWN_GRAY], null, rButton, null);
				}

				// The locator LED is a 16 px square at y 164 to 180, ending at centre+120.
				iTop += 3;
				iBot = iTop+16;
				iRgt = (mViewWdth/2)+120;
				iLft = iRgt-16;
				rButton = new Rect(iLft,iTop,iRgt,iBot);
				if(mBladeLocator[mBladeNr]) {
					canvas.drawBitmap(mButton[LOCA_LED_BLUE], null, rButton, null);
				} else {
					canvas.drawBitmap(mButton[LOCA_LED_GRAY], null, rButton, null);
				}
			}

			// PSUs at bottom, only in chassis mode
			if(mShowChas) {
				// In chassis mode the grid loop always leaves iBot at 162, since row y=3 sets it
				// before any continue. The PSU row therefore sits at y 162 to 182, as four 60 px
				// cells reading mPSU[1..4].
				iTop = iBot;
				iBot = iTop+20;
				iLft = (mViewWdth/2)-120;
				int iXul = iLft;
				for(int x=0;x<4;x++) {
					iLft = iXul+(x*60);
					iRgt = iLft+60;
					Rect rPSU = new Rect(iLft,iTop,iRgt,iBot);
					if(mPSU[x+1]){
						canvas.drawBitmap(mBitmap[PSU], null, rPSU, null);
					} else {
						canvas.drawBitmap(mBitmap[PBL], null, rPSU, null);
					}
				}
			}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			float[] pt = new float[2];
			pt[0] = event.getX();
			pt[1] = event.getY();

			int bl = 0;
			if(!mShowChas)
				bl = mBladeNr;

			// Touched top faults icons?
			if(pt[1]<36) {
				Dialog logsDialog;
				TextView logsText;
				if(pt[0]>(mViewWdth/2-130) && pt[0]<(mViewWdth/2-130+45)) {
					// A zero count opens no dialog, even if the error buffer has text.
					if(mFaults[bl][FAULT_CRIT]>0) {
						logsDialog = new Dialog(mContext);
						logsDialog.setTitle("UCSone Faults");
						logsDialog.setContentView(R.layout.logs);
						logsText = (TextView)logsDialog.findViewById(R.id.logs_text);
						logsText.setText(mErrors[bl][FAULT_CRIT].toString());
						logsDialog.show();
					}
				} else if(pt[0]>(mViewWdth/2-130+65) && pt[0]<(mViewWdth/2-130+65+45)) {
					if(mFaults[bl][FAULT_MAJR]>0) {
						logsDialog = new Dialog(mContext);
						logsDialog.setTitle("UCSone Faults");
						logsDialog.setContentView(R.layout.logs);
						logsText = (TextView)logsDialog.findViewById(R.id.logs_text);
						logsText.setText(mErrors[bl][FAULT_MAJR].toString());
						logsDialog.show();
					}
				} else if(pt[0]>(mViewWdth/2-130+130) && pt[0]<(mViewWdth/2-130+130+45)) {
					if(mFaults[bl][FAULT_MINR]>0) {
						logsDialog = new Dialog(mContext);
						logsDialog.setTitle("UCSone Faults");
						logsDialog.setContentView(R.layout.logs);
						logsText = (TextView)logsDialog.findViewById(R.id.logs_text);
						logsText.setText(mErrors[bl][FAULT_MINR].toString());
						logsDialog.show();
					}
				} else if(pt[0]>(mViewWdth/2-130+195) && pt[0]<(mViewWdth/2-130+195+45)) {
					if(mFaults[bl][FAULT_WARN]>0) {
						logsDialog = new Dialog(mContext);
						logsDialog.setTitle("UCSone Faults");
						logsDialog.setContentView(R.layout.logs);
						logsText = (TextView)logsDialog.findViewById(R.id.logs_text);
						logsText.setText(mErrors[bl][FAULT_WARN].toString());
						logsDialog.show();
					}
				}
			}


			// Touched blade?
			if(mShowChas) {
				// The selection is cleared first. If the tap hits no real blade, the view stays in
				// chassis mode and only redraws.
				if(pt[1]>36 && pt[0]>(mViewWdth/2-120) && pt[0]<(mViewWdth/2+120)) {
					mBladeNr = 0;
					// Left side
					if(pt[0]<mViewWdth/2) {
						// Row = (int)((y-42)/30). For example, y=100 gives 1.93, so row 1 and slot
						// 3. A y between 37 and 41 truncates toward zero to row 0. A tap on the
						// PSU row, such as y=170, gives slot 9 and is rejected.
						int slot = (int)((pt[1]-42)/30)*2+1;
						// Models above BPNL are real blades, so blank or empty slots cannot be
						// opened.
						if(slot>=1 && slot<=8 && mBlade[slot]>BPNL) {
							mBladeNr = slot;
							mShowChas = false;
						}
					}
					// Right side 
					else {
						int slot = (int)((pt[1]-42)/30)*2+2;
						if(slot>=1 && slot<=8) {
							if(mBlade[slot]>BPNL) {
								mBladeNr = slot;
								mShowChas = false;
							} else if(mBlade[slot-1]==B250 || mBlade[slot-1]==B440) {
								mBladeNr = slot-1;
								mShowChas = false;
							}
						}
					}
					// mCaption must have been set through setCaptionView before the first tap that
					// changes page.
					if(!mShowChas) {
						mCaption.setText("Chassis " + mChassisNr + " / Blade " + mBladeNr);
					}
					invalidate();
				}
			}
			else {
				// Touched chassis?
				if(pt[1]>40 && pt[1]<150) {
					mShowChas = true;
					mBladeNr = 0;
					mCaption.setText("Chassis " + mChassisNr);
					invalidate();
				} 
				// Touched blade buttons?
				else if(pt[1]>150 && pt[1]<190) {
					// Touched boot button?
					if(pt[0]>(mViewWdth/2-120) && pt[0]<(mViewWdth/2-40)) {
						if(mBladeAssoc[mBladeNr].toString().contentEquals("associated") && 
								mBladePower[mBladeNr].toString().contentEquals("off")) {
							// Once the state is no longer off, a second tap cannot start a second
							// boot, because the check above needs off; a failed login sets off again.
							// invalidate only schedules a redraw, so the new label appears after this
							// handler returns.
							mBladePower[mBladeNr].setLength(0);
							mBladePower[mBladeNr].append("booting");
							invalidate();

							// Preferences are loaded on the UI thread at tap time. The slot is
							// copied into a final local because the anonymous Runnable needs one,
							// and mBladeNr may change before the thread runs.
							final Preferences prefs = new Preferences(mContext);
							prefs.load();
							final int bladeNr = mBladeNr;
							// The login and the command run on a worker thread, off the UI thread.
							new Thread(new Runnable() { public void run() {
								UcsXmlApi api = new UcsXmlApi();
								StringBuffer logs = new StringBuffer();
								// After a successful login the label stays "booting" until
								// setBladeAttrs replaces the power buffers.
								boolean connected = api.ucsLogin(prefs, logs);
								if(connected) {
									api.ucsPowerBlade(prefs, logs, mBladeProfile[bladeNr], true);
									api.ucsLogout(logs);
								} else {
									// No session, no boot: the blade is off again, so a new tap can retry.
									mBladePower[bladeNr].setLength(0);
									mBladePower[bladeNr].append("off");
									postInvalidate();
								}
							}}).start();
						}
					} else
					// Touched down button?
					if(pt[0]>(mViewWdth/2-20) && pt[0]<(mViewWdth/2+60)) {
						if(mBladeAssoc[mBladeNr].toString().contentEquals("associated") && 
								mBladePower[mBladeNr].toString().contentEquals("on")) {
							// This is the same guard as for boot: after this change the on check
							// fails for further taps until a failed login sets on again.
							mBladePower[mBladeNr].setLength(0);
							mBladePower[mBladeNr].append("stopping");
							invalidate();

							// Same flow as boot, but it sends a power-off for the profile and
							// restores "on" when the login fails.
							final Preferences prefs = new Preferences(mContext);
							prefs.load();
							final int bladeNr = mBladeNr;
							new Thread(new Runnable() { public void run() {
								UcsXmlApi api = new UcsXmlApi();
								StringBuffer logs = new StringBuffer();
								if(api.ucsLogin(prefs, logs)==true) {
									api.ucsPowerBlade(prefs, logs, mBladeProfile[bladeNr], false);
									api.ucsLogout(logs);
								} else {
									mBladePower[bladeNr].setLength(0);
									mBladePower[bladeNr].append("on");
									postInvalidate();
								}
							}}).start();
						}
					} else
					// Touched LED?
					if(pt[0]>(mViewWdth/2+90) && pt[0]<(mViewWdth/2+130)) {
						// Log in with the stored preferences
						final Preferences prefs = new Preferences(mContext);
						prefs.load();
						final int bladeNr = mBladeNr;
						new Thread(new Runnable() { public void run() {
							UcsXmlApi api = new UcsXmlApi();
							StringBuffer logs = new StringBuffer();
							boolean connected = api.ucsLogin(prefs, logs);
							if(connected) {
								// The flag is flipped only after a successful login and the
								// command call. A failed login leaves both the flag and the
								// drawing unchanged. postInvalidate is used because this runs off
								// the UI thread.
								if(mBladeLocator[bladeNr]) {
									api.ucsSetLocator(prefs, logs, mChassisNr, bladeNr, false);
									mBladeLocator[bladeNr] = false;
									postInvalidate();
								} else {
									api.ucsSetLocator(prefs, logs, mChassisNr, bladeNr, true);
									mBladeLocator[bladeNr] = true;
									postInvalidate();
								}
								api.ucsLogout(logs);
							}
						}}).start();
					}
				}
			}
		}
	
		// Every event is consumed, including moves and releases, so none reach parent views.
		return true;
	}
	
	public void setPSU(int chas, int psu, boolean present) {
		// The chassis argument is ignored. onDraw reads indexes 1 to 4.
		mPSU[psu] = present;
	}
	
	public void setBlade(int chas, int slot, int model) {
		// The chassis argument is ignored. Slot runs from 1 to 8, and model should be one of the
		// slot constants below, because it indexes mBitmap directly.
		mBlade[slot] = model;
	}
	
	public void setBladeAttrs(int slot, StringBuffer product, StringBuffer cpu, StringBuffer cores, StringBuffer memory, StringBuffer assoc, StringBuffer power, StringBuffer profile) {
		// Each attribute is copied into a fresh buffer, so later edits to the caller's buffers do
		// not reach the view. A worker thread that writes mBladePower[slot] afterwards writes into
		// whichever buffer is current.
		mBladeProduct[slot] = new StringBuffer();
		mBladeProduct[slot].append(product);
		mBladeCpu[slot] = new StringBuffer();
		mBladeCpu[slot].append(cpu);
		mBladeCores[slot] = new StringBuffer();
		mBladeCores[slot].append(cores);
		mBladeMemory[slot] = new StringBuffer();
		mBladeMemory[slot].append(memory);
		mBladeAssoc[slot] = new StringBuffer();
		mBladeAssoc[slot].append(assoc);
		mBladePower[slot] = new StringBuffer();
		mBladePower[slot].append(power);
		mBladeProfile[slot] = new StringBuffer();
		mBladeProfile[slot].append(profile);
	}
	
	/**
	 * The caller's arrays must have at least ch+1 chassis, each 9 by 5. Contents are copied into
	 * the existing buffers built in the constructor.
	 */
	public void setBladeFaults(int ch, int faults[][][], StringBuffer errors[][][]) {
		for(int bl=0;bl<=8;bl++) {
			for(int f=0;f<=4;f++) {
				mFaults[bl][f] = faults[ch][bl][f];
				mErrors[bl][f].setLength(0);
				mErrors[bl][f].append(errors[ch][bl][f]);
			}
		}
	}
	
	public void setBladeLocator(int slot, boolean on) {
		mBladeLocator[slot] = on;
	}
	
	public void setCaptionView(TextView caption) {
		mCaption = caption;
	}
	
	/**
	 * Returns 0 until the first onSizeChanged call.
	 */
	public int getScreenHeight() {
		return mViewHght;
	}
	
	public int getScreenWidth() {
		return mViewWdth;
	}
	
	/* Members */
	boolean mShowChas = true;
	int mChassisNr = 0;
	int mBladeNr = 0;

	// Constants
	public static final int NONE = 0;	// No slot content
	public static final int BPNL = 1;	// Blank, no machine (default)
	public static final int B200 = 2;	// Cisco B200 blade
	public static final int B250 = 3;	// Cisco B250 blade
	public static final int B230 = 4;	// Cisco B230 blade
	public static final int B440 = 5;	// Cisco B440 blade
	public static final int PSU = 6;	// Chassis PSU
	public static final int PBL = 7;	// Chassis PSU blank
	public static final int CHL = 8;	// Chassis left
	public static final int CHR = 9;	// Chassis right

	private int mViewWdth;
	private int mViewHght;

	/**
	 * Must stay declared above mBitmap, because an instance initializer cannot use a field
	 * declared after it by simple name.
	 */
	private int NUMBITMAP = 10;
	
	/**
	 * Nine entries, so slots can be indexed 1 to 8 directly. Index 0 stays unused.
	 */
	private int mBlade[] = new int[9];
	private StringBuffer[] mBladeProduct = new StringBuffer[9];
	private StringBuffer[] mBladeCpu = new StringBuffer[9];
	private StringBuffer[] mBladeCores = new StringBuffer[9];
	private StringBuffer[] mBladeMemory = new StringBuffer[9];
	private StringBuffer[] mBladeAssoc = new StringBuffer[9];
	private StringBuffer[] mBladePower = new StringBuffer[9];
	private StringBuffer[] mBladeProfile = new StringBuffer[9];
	private boolean[] mBladeLocator = new boolean[9];
	private boolean[] mPSU = new boolean[5];
	
	/**
	 * Rows are 0 for the chassis and 1 to 8 for blades. Columns are the FAULT_* severities, with
	 * column 0 not drawn.
	 */
	private int mFaults[][] = new int[9][5];
	private StringBuffer[][] mErrors = new StringBuffer[9][5];
	
	final int FAULT_CRIT = 1;
	final int FAULT_MAJR = 2;
	final int FAULT_MINR = 3;
	final int FAULT_WARN = 4;
	final Bitmap[] mFaultIcons = new Bitmap[5];
	
	private final Bitmap [] mBitmap = new Bitmap[NUMBITMAP];

	final int BUT_BOOT_BLUE = 1;
	final int BUT_BOOT_GRAY = 2;
	final int BUT_DOWN_BLUE = 3;
	final int BUT_DOWN_GRAY = 4;
	final int LOCA_LED_BLUE = 5;
	final int LOCA_LED_GRAY = 6;
	private final Bitmap [] mButton = new Bitmap[7];
	
	/**
	 * These index mStatus, separate from the mButton indexes above, which start at 1.
	 */
	final int STATUS_DOWN = 0;
	final int STATUS_UPOK = 1;
	private final Bitmap [] mStatus = new Bitmap[2];

	public long mPrev = 0;
	Context mContext;
}
