/*
 * Runs a bubble surface in which word circles added by addWordCircle share one list with a
 * background thread. That thread redraws the list about every DRAW_INTERVAL milliseconds and,
 * while the view is active, calls update on each circle. A touch picks the topmost circle under
 * the finger and lets it be dragged. It reports a click to the listener when the finger lifts
 * within ten pixels of where it went down. The surface callbacks drive the thread: surfaceCreated
 * starts it, surfaceChanged resizes the background, and surfaceDestroyed stops and joins it.
 */
package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 自定义游戏界面
 *
 */
public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Replaced in surfaceCreated once it has been started, because a Thread can be started only
	 * once.
	 */
	private MySurfaceThread thread;

	private WordCircle wc;
	/**
	 * Fixed for the whole gesture; it is the origin of the click-distance test on release.
	 */
	private float posX, posY;
	/**
	 * Moves pass the travel since the last event, not since the press, so each event shifts the
	 * circle only by its own delta.
	 */
	private float lpX, lpY;	// 前一个点的位置
	/**
	 * Holds the circle's state from before the press, because the press overwrites it with 1.
	 */
	private int state;
	/**
	 * Holds -1 when the press hit no circle; move and up events then do nothing.
	 */
	private int pressIndex;
	private CircleClickListener ccl;// 添加一个点击事件监听器
	private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float dpiFactor = 1;
	private RectF bgRect;
	
	private static final int DRAW_INTERVAL = 20;	// 绘制延迟间隔
	/**
	 * Squared so the test needs no square root: a drift of (6,8) gives 36+64=100, which still
	 * counts as a click.
	 */
	private static final float DRAG_THRESHOLD_SQ = 100;	// 拖动阈值的平方
	
	private boolean isActive;	// 是否激活动画

	// 所有泡泡的链表
	private final List<WordCircle> mBonks = new ArrayList<WordCircle>();

	// 循环绘制并更新泡泡的线程
	public class MySurfaceThread extends Thread
	{
		private SurfaceHolder myThreadSurfaceHolder;
		private CustomSurfaceView myThreadSurfaceView;
		private volatile boolean myThreadRun = false;


		public MySurfaceThread(SurfaceHolder holder, CustomSurfaceView surfaceView)
		{
			myThreadSurfaceHolder = holder;
			myThreadSurfaceView = surfaceView;

		}

		public void setRunning(boolean b)//设置线程的标志位，即控制线程的运行和停止
		{
			myThreadRun = b;
		}

		@Override
		public void run()
		{
			while (myThreadRun)
			{
				Canvas c = null;
				try
				{
					// lockCanvas can return null. myDraw's own try then swallows the failure, and
					// the finally skips the unlock.
					c = myThreadSurfaceHolder.lockCanvas(null);
					// Holding the holder lock over draw, update and sleep stops addWordCircle from
					// changing the list mid-loop, so an add can wait up to a full frame.
					synchronized (myThreadSurfaceHolder)
					{
						myThreadSurfaceView.myDraw(c);
						if (isActive) {
							for (WordCircle wc : mBonks) {
								wc.update();
							}
						}
						// The sleep runs before the finally posts the canvas, so each frame
						// appears only after this delay.
						sleep(DRAW_INTERVAL);	// 延迟显示
					}
				}
				catch (Exception e)
				{
					// Failures, including an interrupted sleep, are printed, and the loop goes on
					// while the run flag stays set.
					e.printStackTrace();

				}finally
				{
					if (c != null) {
						myThreadSurfaceHolder.unlockCanvasAndPost(c);//更新屏幕显示内容
					}

				}
			}
		}
	}




	@Override
	protected void onDraw(Canvas canvas) {
		myDraw(canvas);
	}

	private void myDraw(Canvas canvas)
	{
		try
		{
			// 绘制背景
			if (bgRect == null) {
				// Sized on first draw; surfaceChanged sizes it again when the view is resized.
				bgRect = new RectF(0, 0, getWidth(), getHeight());
			}
			// The corner radius scales with density, for example 5 at a factor of 1 and 15 at a
			// factor of 3.
			canvas.drawRoundRect(bgRect, dpiFactor*5, dpiFactor*5, bgPaint);
			
			// 绘制圆泡
			if (isActive) {
				for (WordCircle wc : mBonks) {
					wc.draw(canvas);	// 通知圆泡自己绘制一下
				}
			}
		}
		catch (Exception e)
		{
			// 忽略绘制异常
		}
	}

	/**
	 * This is the live list the thread iterates. Changes made without the holder lock race with
	 * drawing.
	 */
	public List<WordCircle> getWordCircles() {
		return mBonks;
	}
	
	@Override
	 public boolean onTouchEvent(MotionEvent event)	// 当手指触摸屏幕时,系统调用此方法
	{
		// Without a listener, touches are consumed but ignored, so circles cannot be dragged
		// either.
		if (ccl == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN)
        {	// 按下时,记录下触摸点的坐标
			wc = null;
			pressIndex = -1;
        	posX = event.getX();	// 初始位置,这个值不再改变
            posY = event.getY();
            lpX = posX;	// 移动前位置
            lpY = posY;
            // The search runs from the end because later circles are drawn over earlier ones, so
            // the visible top circle wins on overlap.
            for (int i=mBonks.size()-1;i>=0;--i) {
            	WordCircle wc = mBonks.get(i);
            	if (wc.isInCircle(posX, posY)) {
            		pressIndex = i;
            		this.wc = wc;
            		state = wc.getState();
            		wc.setState(1);	// 按下状态
            		return true;
            	}
            }
            return true;
        }
		else if (event.getAction() == MotionEvent.ACTION_UP)
        {	// 放开时,看是否在同一位置,是,则它被点击了
			if (pressIndex == -1 || wc == null) {
				return true;
			}
			float x = event.getX()-posX;
			float y = event.getY()-posY;
			// The state is restored before the distance test, so a drag also leaves the circle in
			// its prior state.
			wc.setState(state);	// 放开之后,立即恢复为放开前状态
			if (x*x + y*y <= DRAG_THRESHOLD_SQ) {	// 移动的距离足够小
				// 通知CircleClickListener，当前被点击的Circle
                ccl.circleClicked(pressIndex);
			}
            return true;
        }
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {	// 移动时,更新触摸点的坐标(相对于上次移动点)
			if (pressIndex == -1 || wc == null) {
				return true;
			}
			wc.move((event.getX()-lpX), (event.getY()-lpY));
			lpX = event.getX();
			lpY = event.getY();
            return true;
        }
		return true;
	}
	
	// 构造器内容放到此处是统一代码
	private void init() {
		SurfaceHolder holder = getHolder();  
	    holder.addCallback(this);  
	    // The thread is created here but started only in surfaceCreated.
	    thread = new MySurfaceThread(holder, this);//创建一个绘图线程
	    setFocusable(true);
	    bgPaint.setColor(Color.WHITE);
	    // Circles are neither drawn nor moved until setActive(true), but touches still find them.
	    isActive = false;
	}
	
	public CustomSurfaceView(Context context) {
		super(context);
		init();
	}

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomSurfaceView(Context context, 
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setCircleClickListener(CircleClickListener ccl) {
		this.ccl = ccl;
	}
	
	public void setDPIFactor(float dpiFactor) {
		this.dpiFactor = dpiFactor;
	}
	
	public void addWordCircle(String word, Typeface typeface, float fontSize, int fontColor, 
			float borderWidth, int borderColor) {
		// Locks the holder, as the drawing thread does while it walks the list.
		synchronized(getHolder()) {
			float radius = WordCircle.getRadiouds(fontSize);
			double minWidth = radius;
			double minHeight = radius;
			// The centre is kept one radius from each edge: with a width of 400 and a radius of
			// 50, x falls in [50, 350). It uses the view's current size.
			double x = minWidth+(Math.random()*(getWidth()-2*radius));
			double y = minHeight+(Math.random()*(getHeight()-2*radius));
			WordCircle wc = new WordCircle(word, typeface, fontSize, fontColor, borderWidth, 
					borderColor, getWidth(), getHeight(), (int)x, (int)y);
			// vX is uniform in [-1,1), and vY takes the rest of a speed of 2. For example, vX=0.6
			// gives vY=sqrt(4-0.36)≈1.91. Math.round(2.0f) is 2, so the sign factor is 1 and vY is
			// positive.
			double vX = Math.random()*2.0-1.0;
			float speedSquared = 4.0f;	// 速度模长的平方
			double vY = (Math.round(2.0f)<1?-1:1)*Math.sqrt(speedSquared-vX*vX);
			wc.setV((float)vX, (float)vY);
			mBonks.add(wc);
		}
	}
	
	public void setActive(boolean active) {
		isActive = active;
	}
	
	public boolean isCollidewithAny(WordCircle wc) {
		// Stops at the first collision; an empty list gives false. This scan does not take the
		// holder lock.
		for (WordCircle w : mBonks) {
			if (w.collideWith(wc)) {
				return true;
			}
		}
		return false;
	}

	@Override  
    public void surfaceCreated(SurfaceHolder holder) {  
        // 线程只能启动一次，表面重建时需要新的线程
        if (thread.getState() != Thread.State.NEW) {
            thread = new MySurfaceThread(getHolder(), this);
        }
        // The flag is set before start so the loop does not exit at once.
        thread.setRunning(true);//开启线程
        thread.start();
    }  
  
    @Override  
    public void surfaceChanged(SurfaceHolder holder, int format, int width,  
            int height) {  
        // Replaces the size taken on the first draw.
        bgRect = new RectF(0, 0, width, height);
    }  
  
    @Override  
    public void surfaceDestroyed(SurfaceHolder holder) {  
        // Clears the flag and waits for the loop to finish its current frame.
        thread.setRunning(false);//通知线程，不要再继续了
        try {
            // Blocks until the loop finishes its frame, so nothing draws after this callback
            // returns. An interrupt abandons the wait.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }  
}
