/*
 * Rate-limited trigger: while takes remain, update adds the rate from interpolation.call(time)
 * times delta to a bucket, and take spends one unit, with successive takes spaced by
 * minimal_interval. setInterpolation must be called before update, since interpolation starts
 * null.
 */
package com.misalix.trigger;

/**
 * 一个启动开关
 * */
public class Starter{
	int initial_bucket_size;
	float acc_bucket=0;
	float mini_elapsed=0;
	int remain=0;
	float time=0;
	Interpolation interpolation;
	float minimal_interval;
	
	public Starter setInterpolation(Interpolation a){
		interpolation=a;
		return this;
	}
	
	public Starter setBucket(int size){
		initial_bucket_size=size;
		remain=size;
		return this;
	}
	
	public Starter setMinimalInterval(float interval){
		minimal_interval=interval;
		return this;
	}
	
	public int getInitialSize(){
		return initial_bucket_size;
	}
	
	public int getRemain(){
		return remain;
	}
	
	public void update(float delta){
		if(remain>0){
			time+=delta;
			mini_elapsed+=delta;
			acc_bucket+=interpolation.call(time)*delta;
		}
	}
	
	public boolean empty(){
		return remain==0;
	}
	
	public boolean take(){
		if(remain<=0) return false;
		// The test is strict, so a bucket of exactly 1 does not fire. Any surplus above 1 carries
		// over to later takes.
		if(acc_bucket<=1){
			return false;
		}
		if(mini_elapsed<minimal_interval){
			return false;
		}
		--remain;
		acc_bucket-=1;
		mini_elapsed=0;
		return true;
	}
}
