/*
 * Rate-limited trigger whose fill rate follows a chain of MathFunc segments. update feeds the
 * bucket from the current segment using that segment's local time. It moves to the next segment
 * once a positive duration has elapsed; a duration of zero or less keeps the segment forever. take
 * fires once the bucket holds at least 1 and minimal_interval has passed, then empties the bucket.
 * A remain of -1 means unlimited takes.
 */
package com.misalix.trigger;

import java.util.ArrayList;
import java.util.List;

/**
 * 和Starter的不同在于，这个水桶速度用时间函数表示，比如某一段时间是某一个时间函数，从一个速度开始，然后过渡到另一个速度<br/>
 * 速度不只是一个常量，而是可以由各种函数表示
 * 
 * */
public class Starter2{
	
	List<MathFunc> funcs = new ArrayList<MathFunc>();
	
	private int remain;     // 还剩余多少次
	private int counter;    // 计数器，每takeout一次，加一
	private int index;      // 函数序号，从0开始
	private float acc_bucket;
	private float time;
	private float mini_elapsed;
	private float minimal_interval;
	
	public Starter2(){
		this(-1);
	}
	
	public Starter2(int size){
		// -1表示次数不限
		remain = size <= 0 ? -1 : size;
		counter = 0;
		index = 0;
		acc_bucket = 0;
		time = 0;
		mini_elapsed = 0;
		minimal_interval=0;
	}
	
	public Starter2 reset(){
		remain = -1;
		counter = 0;
		index = 0;
		time = 0;
		acc_bucket = 0;
		minimal_interval = 0;
		mini_elapsed = 0;
		funcs.clear();
		return this;
	}
	
	public Starter2 addMathFunc(MathFunc ...fs){
		for(MathFunc f : fs){
			funcs.add(f);
		}
		return this;
	}
	
	public Starter2 setBucket(int size){
		// size <= 0 means unlimited takes
		// > 0 limits the number of takes
		remain = size <= 0 ? -1 : size;
		return this;
	}
	
	public Starter2 setMinimalInterval(float interval){
		minimal_interval = interval;
		return this;
	}
	
	public int getInitialSize(){
		// Rebuilds the size from what is left plus what has been taken: a size of 5 after 2 takes
		// gives 3 + 2 = 5.
		if(remain == -1) return -1;
		return remain + counter;
	}
	
	public int getRemain(){
		return remain;
	}
	
	public int getCounter(){
		return counter;
	}
	
	public void update(float delta){
		if(remain == 0){
			return;
		}
		
		// Once every segment is used up, the bucket stops filling and take can only succeed on
		// what is already stored.
		if(index >= funcs.size()){
			return;
		}
		
		MathFunc f =  funcs.get(index);
		time += delta;
		mini_elapsed += delta;
		acc_bucket += f.value(time) * delta;
		
		float duration = f.duration();
		// Example: with duration 2 and deltas of 0.5, the fourth update reaches time 2.0, so time
		// resets and index advances. The step that crossed the boundary is still credited to the
		// old segment.
		if(duration > 0 && time >= duration){
			time = 0;
			++index;
		}
	}
	
	/**
	 * 成功取出一次时返回true，否则返回false
	 * */
	public boolean take(){
		// An unlimited bucket (remain -1) passes the first test, so only the fill level and
		// spacing can block it.
		if(remain == 0 || acc_bucket < 1 || mini_elapsed < minimal_interval){
			return false;
		}
		
		++counter;
		if(remain > 0) --remain;
		
		// Zeroing instead of subtracting 1 discards the surplus, so a bucket at 1.7 ends at 0, not
		// 0.7.
		acc_bucket = 0;
		mini_elapsed = 0;
		return true;
	}
	
	public interface MathFunc{
		float duration(); // 符合在这个范围内，返回的结果是有效的
		float value(float time);
	}
	
	// v(t)=speed
	public static class ConstSpeed implements MathFunc{
		float speed;
		float duration_;
		public ConstSpeed(float speed, float duration){
			this.speed = speed;
			this.duration_ = duration;
		}
		
		@Override
		public float value(float time){
			return speed;
		}
		
		@Override
		public float duration(){
			return duration_;
		}
	}
	
	/**
	 * f(t)=amplitude*base^(rate*(time_shift+t))+offset<br/>
	 * 取指数函数的部分区域。可以认为：<br/>
	 * 进行a.平移(time_shift:time_shift+durantion)+b.缩放(rate)+c.比例收缩(amplitude)+d.整体偏移(offset)<br/>
	 * */
	public static class PowerSpeed implements MathFunc{
		float duration_;
		float amplitude, base, rate, timeShift, offset;
		
		public PowerSpeed(float duration, float amplitude, float base, float rate, float timeShift, float offset){
			this.duration_ = duration; this.amplitude = amplitude; this.base=base; this.rate=rate; this.timeShift = timeShift; this.offset  = offset;
		}
		
		@Override
		public float value(float time){
			// Example: amplitude 1, base 2, rate 1, timeShift 0 and offset 0 give 2^3 = 8 at time
			// 3.
			return amplitude*(float)Math.pow(base, rate*(timeShift+time))+offset;
		}
		
		@Override
		public float duration(){
			return duration_;
		}
	}
	
	/**
	 * 保存一组整数时间轴数据，value恒为0
	 * */
	public static class TimeLine implements MathFunc{
		float duration_;
		int [] timelines;
		
		/**
		 * duration_ keeps its default of 0, so update never advances past this segment. Its value
		 * of 0 adds nothing to the bucket.
		 */
		public TimeLine(int ...lines){
			timelines = lines;
		}
		
		// 不透明结构，直接返回0
		@Override
		public float value(float t){return 0;}
		
		@Override
		public float duration(){
			return duration_;
		}
	}
}
