/*
 * Draws a fault summary row and a stack of device images into a custom ImageView, and opens
 * fault-text dialogs or flips the front/rear view on touch. Callers push state through
 * setFabIntAttrs, which sets type, quantity and expansion codes, and setFabIntFaults, which sets
 * per-severity counts and texts. Neither setter calls invalidate, so new values appear on the next
 * redraw. onDraw paints the four severity icons with counts summed over rows 1 and 2, then one or
 * two 25-px rows per unit, chosen by type, expansion codes and mShowFront. All horizontal layout,
 * in both drawing and hit-testing, is derived from the width stored by onSizeChanged.
 */
package net.telvara.ucsone;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

public class FabIntView extends ImageView {

	// Type and Quantity of FIs
	public static final int NONE = 0;
	/**
	 * Values for the type argument of setFabIntAttrs; onDraw compares mTypFI against these, and
	 * any other value, NONE included, draws no device images.
	 */
	public static final int FI6120 = 1;
	public static final int FI6140 = 2;
	public static final int FI6248 = 3;
	public static final int FI6296 = 4;
	/**
	 * Quantity is only tested as greater than 0 and greater than 1, so any value above 2 draws
	 * like 2, and zero or negative draws nothing.
	 */
	private int mTypFI = NONE;
	private int mQtyFI = 0;

	// Type of Expansion modules
	public static final int EXPNON = 0;
	/**
	 * EXPUNI is only checked for FI6248 and FI6296, and the other non-zero codes only for FI6120
	 * and FI6140; any unmatched code falls through to the no-expansion rear image.
	 */
	public static final int EXP10G = 1;
	public static final int EXPCMB = 2;
	public static final int EXP4FC = 3;
	public static final int EXP8FC = 4;
	public static final int EXPUNI = 5;
	/**
	 * mMd1FI picks the rear image of each unit's first row; FI6140 reads mMd2FI for its second
	 * row, and FI6296 checks mMd3FI, then mMd2FI, then mMd1FI for its first row.
	 */
	private int mMd1FI = EXPNON;
	private int mMd2FI = EXPNON;
	private int mMd3FI = EXPNON;

	// Fault values and texts
	private int[][] mFaults = new int[3][5];
	/**
	 * Both arrays are indexed [unit][severity]; after construction only rows 1 and 2 and columns 1
	 * to 4 are written or read, so row 0 and column 0 stay 0 and empty.
	 */
	private StringBuffer[][] mErrors = new StringBuffer[3][5];
	/**
	 * These severity values double as column indexes into mFaults, mErrors and mFaultIcons, which
	 * leaves slot 0 of mFaultIcons null.
	 */
	final int FAULT_CRIT = 1;
	final int FAULT_MAJR = 2;
	final int FAULT_MINR = 3;
	final int FAULT_WARN = 4;       
	final Bitmap[] mFaultIcons = new Bitmap[5];

	// Fabric Interconnects icons
	final int FI6120F = 1;
	/**
	 * Indexes into mBitmap start at 1, so slot 0 stays null; NUMBITMAP sizes the array one past
	 * the highest index, 31.
	 */
	final int FI6120N = 2;
	final int FI6120E = 3;
	final int FI6120C = 4;
	final int FI61204 = 5;
	final int FI61208 = 6;
	final int FI6141F = 7;
	final int FI6141N = 8;
	final int FI6141E = 9;
	final int FI6141C = 10;
	final int FI61414 = 11;
	final int FI61418 = 12;
	final int FI6142F = 13;
	final int FI6142N = 14;
	final int FI6142E = 15;
	final int FI6142C = 16;
	final int FI61424 = 17;
	final int FI61428 = 18;
	final int FI6248F = 19;
	final int FI6248N = 20;
	final int FI6248U = 21;
	final int FI6291F = 22;
	final int FI6291N = 23;
	final int FI6291S = 24;
	final int FI6291T = 25;
	final int FI6291U = 26;
	final int FI6292F = 27;
	final int FI6292N = 28;
	final int FI6292S = 29;
	final int FI6292T = 30;
	final int FI6292U = 31;
	final int NUMBITMAP = 32;
	final Bitmap[] mBitmap = new Bitmap[NUMBITMAP];
	
	// View information
	private int mViewWdth;
	private int mViewHght;
	/**
	 * True makes every row draw its front image and ignore the expansion codes; taps on the device
	 * area flip it.
	 */
	private boolean mShowFront = true;
	
	// Context
	Context mContext;
	
	// Timers
	public long mPrev = 0;

	/**
	 * All icons and device bitmaps are decoded once here, so onDraw only scales them into
	 * rectangles, and each error slot gets its own StringBuffer that setFabIntFaults later refills
	 * in place.
	 */
	public FabIntView(Context context) {
		super(context);
		this.setFocusable(true);
		mContext = context;

		// Fault icons for Critical, Major, Minor, and Warning
		mFaultIcons[FAULT_CRIT] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_critical);
		mFaultIcons[FAULT_MAJR] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_major);
		mFaultIcons[FAULT_MINR] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_minor);
		mFaultIcons[FAULT_WARN] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_warning);
		
		// Initialize FI images - Front, No expansion, 10G Port, Combined Ports, 4xFC, 8xFC
		mBitmap[FI6120F] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6120_f);
		mBitmap[FI6120N] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6120_n);
		mBitmap[FI6120E] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6120_e);
		mBitmap[FI6120C] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6120_c);
		mBitmap[FI61204] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6120_4);
		mBitmap[FI61208] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6120_8);
		mBitmap[FI6141F] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6141_f);
		mBitmap[FI6141N] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6141_n);
		mBitmap[FI6141E] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6141_e);
		mBitmap[FI6141C] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6141_c);
		mBitmap[FI61414] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6141_4);
		mBitmap[FI61418] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6141_8);
		mBitmap[FI6142F] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6142_f);
		mBitmap[FI6142N] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6142_n);
		mBitmap[FI6142E] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6142_e);
		mBitmap[FI6142C] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6142_c);
		mBitmap[FI61424] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6142_4);
		mBitmap[FI61428] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6142_8);
		mBitmap[FI6248F] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6248_f);
		mBitmap[FI6248N] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6248_n);
		mBitmap[FI6248U] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6248_u);
		mBitmap[FI6291F] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6291_f);
		mBitmap[FI6291N] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6291_n);
		mBitmap[FI6291S] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6291_s);
		mBitmap[FI6291T] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6291_t);
		mBitmap[FI6291U] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6291_u);
		mBitmap[FI6292F] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6292_f);
		mBitmap[FI6292N] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6292_n);
		mBitmap[FI6292S] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6292_s);
		mBitmap[FI6292T] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6292_t);
		mBitmap[FI6292U] = BitmapFactory.decodeResource(getResources(), R.drawable.ucs_6292_u);

		// Initialize number of fault values for Critical, Major, Minor, and Warning for each Fabric Interconnect (A=1, B=2)
		for (int i = 0; i <= 2; i++) {
			for (int j = 0; j <= 4; j++) {
				// Every slot is filled, including row 0 and column 0, so no mErrors entry is null
				// when setFabIntFaults or the touch dialogs call into it.
				mFaults[i][j] = 0;
				mErrors[i][j] = new StringBuffer();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The width is the only input to horizontal layout in onDraw and onTouchEvent; before the
		// first call it is 0, so everything is laid out around x=0.
		mViewWdth = w;
		mViewHght = h;

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextSize(15);
		canvas.drawColor(Color.LTGRAY);
		int iLeft, iRight;
		// Icons are 24x24 at y 6 to 30, the first starting 125 px left of centre and each next one
		// 65 px further right, with count text drawn from the icon's right edge at baseline y=24.
		// In a 480-px-wide view the icons start at x=115, 180, 245 and 310.
		int iTop = 6;
		int iBot = iTop + 24;
		iLeft = (mViewWdth / 2) - 125;
		iRight = iLeft + 24;
		Rect rFault = new Rect(iLeft, iTop, iRight, iBot);

		// Critical
		String sFault = " : " + (mFaults[1][FAULT_CRIT] + mFaults[2][FAULT_CRIT]);
		canvas.drawBitmap(mFaultIcons[FAULT_CRIT], null, rFault, null);
		canvas.drawText(sFault, iRight, iTop + 18, mPaint);

		// Major
		iLeft += 65;
		iRight = iLeft + 24;
		Rect rFault1 = new Rect(iLeft, iTop, iRight, iBot);
		sFault = " : " + (mFaults[1][FAULT_MAJR] + mFaults[2][FAULT_MAJR]);
		canvas.drawBitmap(mFaultIcons[FAULT_MAJR], null, rFault1, null);
		canvas.drawText(sFault, iRight, iTop + 18, mPaint);

		// Minor
		iLeft += 65;
		iRight = iLeft + 24;
		Rect rFault2 = new Rect(iLeft, iTop, iRight, iBot);
		sFault = " : " + (mFaults[1][FAULT_MINR] + mFaults[2][FAULT_MINR]);
		canvas.drawBitmap(mFaultIcons[FAULT_MINR], null, rFault2, null);
		canvas.drawText(sFault, iRight, iTop + 18, mPaint);

		// Warning
		iLeft += 65;
		iRight = iLeft + 24;
		Rect rFault3 = new Rect(iLeft, iTop, iRight, iBot);
		sFault = " : " + (mFaults[1][FAULT_WARN] + mFaults[2][FAULT_WARN]);
		canvas.drawBitmap(mFaultIcons[FAULT_WARN], null, rFault3, null);
		canvas.drawText(sFault, iRight, iTop + 18, mPaint);

		// Device rows span 250 px centred on the view; the extra 12 px leaves a gap, so the first
		// row covers y 42 to 67 and each later row sits 25 px below the previous.
		iLeft = (mViewWdth / 2) - 125;
		iRight = (mViewWdth / 2) + 125;
		iBot += 12;

		Rect rFInt;
		// Fabric Interconnects
		if (mTypFI == FI6120) {
			// FI6120 and FI6248 add one row per unit and FI6140 and FI6296 add two, so two FI6140
			// units fill four rows from y 42 down to 142.
			if (mQtyFI > 0) {
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6120F], null, rFInt, null);
				} else {
					if (mMd1FI == EXP10G) {
						canvas.drawBitmap(mBitmap[FI6120E], null, rFInt, null);
					} else if (mMd1FI == EXPCMB) {
						canvas.drawBitmap(mBitmap[FI6120C], null, rFInt, null);
					} else if (mMd1FI == EXP4FC) {
						canvas.drawBitmap(mBitmap[FI61204], null, rFInt, null);
					} else if (mMd1FI == EXP8FC) {
						canvas.drawBitmap(mBitmap[FI61208], null, rFInt, null);
					} else {
						canvas.drawBitmap(mBitmap[FI6120N], null, rFInt, null);
					}
				}
			}
			// The second unit reads the same mMd1FI code as the first, so both rows show the same
			// rear image.
			if (mQtyFI > 1) {
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6120F], null, rFInt, null);
				} else {
					if (mMd1FI == EXP10G) {
						canvas.drawBitmap(mBitmap[FI6120E], null, rFInt, null);
					} else if (mMd1FI == EXPCMB) {
						canvas.drawBitmap(mBitmap[FI6120C], null, rFInt, null);
					} else if (mMd1FI == EXP4FC) {
						canvas.drawBitmap(mBitmap[FI61204], null, rFInt, null);
					} else if (mMd1FI == EXP8FC) {
						canvas.drawBitmap(mBitmap[FI61208], null, rFInt, null);
					} else {
						canvas.drawBitmap(mBitmap[FI6120N], null, rFInt, null);
					}
				}
			}
		} else if (mTypFI == FI6140) {
			if (mQtyFI > 0) {
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6141F], null, rFInt, null);
				} else {
					if (mMd1FI == EXP10G) {
						canvas.drawBitmap(mBitmap[FI6141E], null, rFInt, null);
					} else if (mMd1FI == EXPCMB) {
						canvas.drawBitmap(mBitmap[FI6141C], null, rFInt, null);
					} else if (mMd1FI == EXP4FC) {
						canvas.drawBitmap(mBitmap[FI61414], null, rFInt, null);
					} else if (mMd1FI == EXP8FC) {
						canvas.drawBitmap(mBitmap[FI61418], null, rFInt, null);
					} else {
						canvas.drawBitmap(mBitmap[FI6141N], null, rFInt, null);
					}
				}
				// The second row of each FI6140 unit takes its rear image from mMd2FI instead of
				// mMd1FI.
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6142F], null, rFInt, null);
				} else {
					if (mMd2FI == EXP10G) {
						canvas.drawBitmap(mBitmap[FI6142E], null, rFInt, null);
					} else if (mMd2FI == EXPCMB) {
						canvas.drawBitmap(mBitmap[FI6142C], null, rFInt, null);
					} else if (mMd2FI == EXP4FC) {
						canvas.drawBitmap(mBitmap[FI61424], null, rFInt, null);
					} else if (mMd2FI == EXP8FC) {
						canvas.drawBitmap(mBitmap[FI61428], null, rFInt, null);
					} else {
						canvas.drawBitmap(mBitmap[FI6142N], null, rFInt, null);
					}
				}
			}
			if (mQtyFI > 1) {
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6141F], null, rFInt, null);
				} else {
					if (mMd1FI == EXP10G) {
						canvas.drawBitmap(mBitmap[FI6141E], null, rFInt, null);
					} else if (mMd1FI == EXPCMB) {
						canvas.drawBitmap(mBitmap[FI6141C], null, rFInt, null);
					} else if (mMd1FI == EXP4FC) {
						canvas.drawBitmap(mBitmap[FI61414], null, rFInt, null);
					} else if (mMd1FI == EXP8FC) {
						canvas.drawBitmap(mBitmap[FI61418], null, rFInt, null);
					} else {
						canvas.drawBitmap(mBitmap[FI6141N], null, rFInt, null);
					}
				}
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6142F], null, rFInt, null);
				} else {
					if (mMd2FI == EXP10G) {
						canvas.drawBitmap(mBitmap[FI6142E], null, rFInt, null);
					} else if (mMd2FI == EXPCMB) {
						canvas.drawBitmap(mBitmap[FI6142C], null, rFInt, null);
					} else if (mMd2FI == EXP4FC) {
						canvas.drawBitmap(mBitmap[FI61424], null, rFInt, null);
					} else if (mMd2FI == EXP8FC) {
						canvas.drawBitmap(mBitmap[FI61428], null, rFInt, null);
					} else {
						canvas.drawBitmap(mBitmap[FI6142N], null, rFInt, null);
					}
				}
			}
		} else if (mTypFI == FI6248) {
			if (mQtyFI > 0) {
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6248F], null, rFInt, null);
				} else {
					// Only EXPUNI changes this rear image; every other code draws the no-expansion
					// picture.
					if (mMd1FI == EXPUNI) {
						canvas.drawBitmap(mBitmap[FI6248U], null, rFInt, null);
					} else {
						canvas.drawBitmap(mBitmap[FI6248N], null, rFInt, null);
					}
				}
			}
			if (mQtyFI > 1) {
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6248F], null, rFInt, null);
				} else {
					if (mMd1FI == EXPUNI) {
						canvas.drawBitmap(mBitmap[FI6248U], null, rFInt, null);
					} else {
						canvas.drawBitmap(mBitmap[FI6248N], null, rFInt, null);
					}
				}
			}
		} else if (mTypFI == FI6296) {
			if (mQtyFI > 0) {
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6291F], null, rFInt, null);
				} else {
					// The highest module slot holding EXPUNI decides the image: mMd3FI gives U,
					// else mMd2FI gives T, else mMd1FI gives S, else N. For example, exp1 and exp3
					// both set to EXPUNI draw U.
					if (mMd3FI == EXPUNI) {
						canvas.drawBitmap(mBitmap[FI6291U], null, rFInt, null);
					} else if (mMd2FI == EXPUNI) {
						canvas.drawBitmap(mBitmap[FI6291T], null, rFInt, null);
					} else if (mMd1FI == EXPUNI) {
						canvas.drawBitmap(mBitmap[FI6291S], null, rFInt, null);
					} else {
						canvas.drawBitmap(mBitmap[FI6291N], null, rFInt, null);
					}
				}
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6292F], null, rFInt, null);
				} else {
					// This second row's rear image does not depend on any expansion code.
					canvas.drawBitmap(mBitmap[FI6292N], null, rFInt, null);
				}
			}
			if (mQtyFI > 1) {
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6291F], null, rFInt, null);
				} else {
					if (mMd3FI == EXPUNI) {
						canvas.drawBitmap(mBitmap[FI6291U], null, rFInt, null);
					} else if (mMd2FI == EXPUNI) {
						canvas.drawBitmap(mBitmap[FI6291T], null, rFInt, null);
					} else if (mMd1FI == EXPUNI) {
						canvas.drawBitmap(mBitmap[FI6291S], null, rFInt, null);
					} else {
						canvas.drawBitmap(mBitmap[FI6291N], null, rFInt, null);
					}
				}
				iTop = iBot;
				iBot = iTop + 25;
				rFInt = new Rect(iLeft, iTop, iRight, iBot);
				if (mShowFront) {
					canvas.drawBitmap(mBitmap[FI6292F], null, rFInt, null);
				} else {
					canvas.drawBitmap(mBitmap[FI6292N], null, rFInt, null);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		long mNow = System.currentTimeMillis();
		if (mNow - mPrev > 1000) {
			mPrev = mNow;
		}

		// Only ACTION_DOWN acts; every event returns true, so the view keeps receiving the rest of
		// each gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float [] posn = {event.getX(), event.getY()};

			// Taps above y=36 fall in the summary row. Each hit zone is 30 px wide from its icon's
			// left edge, 6 px past the icon, with both edges exclusive; a tap between zones is
			// consumed without any action.
			if (posn[1] < 36) {
				if ((posn[0] > ((mViewWdth / 2) - 125) && posn[0] < (((mViewWdth / 2) - 125) + 30))) {
					// A dialog opens only when the summed count is positive, and its text is row
					// 1's buffer followed by row 2's.
					if ((mFaults[1][FAULT_CRIT] + mFaults[2][FAULT_CRIT]) > 0) {
						// Each qualifying tap builds a fresh dialog from R.layout.logs, which must
						// contain a TextView with id logs_text or the next call fails on null.
						Dialog logsDialog = new Dialog(mContext);
						logsDialog.setTitle("UCSone Faults");
						logsDialog.setContentView(R.layout.logs);
						TextView logsText = (TextView) logsDialog.findViewById(R.id.logs_text);
						logsText.setText(mErrors[1][FAULT_CRIT].toString() + mErrors[2][FAULT_CRIT].toString());
						logsDialog.show();
					}
				} else if ((posn[0] > (((mViewWdth / 2) - 125) + 65) && posn[0] < ((((mViewWdth / 2) - 125) + 65) + 30))) {
					if ((mFaults[1][FAULT_MAJR] + mFaults[2][FAULT_MAJR]) > 0) {
						Dialog logsDialog = new Dialog(mContext);
						logsDialog.setTitle("UCSone Faults");
						logsDialog.setContentView(R.layout.logs);
						TextView logsText = (TextView) logsDialog.findViewById(R.id.logs_text);
						logsText.setText(mErrors[1][FAULT_MAJR].toString() + mErrors[2][FAULT_MAJR].toString());
						logsDialog.show();
					}
				} else if ((posn[0] > (((mViewWdth / 2) - 125) + 130) && posn[0] < ((((mViewWdth / 2) - 125) + 130) + 30))) {
					if ((mFaults[1][FAULT_MINR] + mFaults[2][FAULT_MINR]) > 0) {
						Dialog logsDialog = new Dialog(mContext);
						logsDialog.setTitle("UCSone Faults");
						logsDialog.setContentView(R.layout.logs);
						TextView logsText = (TextView) logsDialog.findViewById(R.id.logs_text);
						logsText.setText(mErrors[1][FAULT_MINR].toString() + mErrors[2][FAULT_MINR].toString());
						logsDialog.show();
					}
				} else if ((posn[0] > (((mViewWdth / 2) - 125) + 195) && posn[0] < ((((mViewWdth / 2) - 125) + 195) + 30))) {
					if ((mFaults[1][FAULT_WARN] + mFaults[2][FAULT_WARN]) > 0) {
						Dialog logsDialog = new Dialog(mContext);
						logsDialog.setTitle("UCSone Faults");
						logsDialog.setContentView(R.layout.logs);
						TextView logsText = (TextView) logsDialog.findViewById(R.id.logs_text);
						logsText.setText(mErrors[1][FAULT_WARN].toString() + mErrors[2][FAULT_WARN].toString());
						logsDialog.show();
					}
				}
				return true;
			}

			// Touching the FI images flips between front and rear views
			if (posn[0] > ((mViewWdth / 2) - 125) && posn[0] < ((mViewWdth / 2) + 125)) {
				mShowFront = !mShowFront;
				// invalidate is needed so onDraw repaints with the flipped mShowFront.
				invalidate();
				return true;
			}

			return true;
		}
		return true;
	}

	/**
	 * Values are stored without range checks and without a redraw, and the result is always true.
	 */
	public boolean setFabIntAttrs (int type, int qnty, int exp1, int exp2, int exp3) {
		mTypFI = type;
		mQtyFI = qnty;
		mMd1FI = exp1;
		mMd2FI = exp2;
		mMd3FI = exp3;

		return true;
	}

	/**
	 * Only indexes [1..2][1..4] are copied, so both arrays need at least 3 rows of 5 entries. Each
	 * existing buffer is cleared with setLength(0) and refilled, keeping the same StringBuffer
	 * objects. No redraw is triggered, and the result is always true.
	 */
	public boolean setFabIntFaults (int[][] faults, StringBuffer[][] errors) {
		for (int i = 1; i <= 2; i++) {
			for (int j = 1; j <= 4; j++) {
				mFaults[i][j] = faults[i][j];
				mErrors[i][j].setLength(0);
				mErrors[i][j].append(errors[i][j]);
			}
		}
		return true;
	}

	/**
	 * Both sizes come from onSizeChanged and read 0 before the view is first laid out.
	 */
	public int getScreenHeight() {
		return mViewHght;
	}
	public int getScreenWidth() {
		return mViewWdth;
	}
}
