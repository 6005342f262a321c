package com.zenmetra.liverain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class RainDrop {
	private final List<Rain> rain_drops = new LinkedList<Rain>();
	public static float WIND_RATE = -0.8f;    
	private volatile long lastTimeMs = -1L;
	private Random generator;
	public float drip_rate;
	public int drop_type;

	/**
	 * Lock guarding every access to rain_drops.
	 */
	public final Object lock = new Object();

	public List<Rain> getRain() {
		synchronized(lock) {
			// Hands out a copy so callers can iterate while updateRain changes the list.
			return new ArrayList<Rain>(rain_drops);
		}
	}
	
	public boolean RainModel(){
		return true;
		
	}

	public void addRain(float rain_x, float rain_y, int rainsize, float rainspeed) {
		synchronized(lock) {
			rain_drops.add(new Rain(rain_x, rain_y, rainsize, rainspeed));
		}
	}

	public int GetDropSize(){
		return drop_type;
	
	}
	
	public void killRain() {
		synchronized(lock) {
			Set<Rain> deadRain = new HashSet<Rain>();
			for (Rain b: rain_drops) {
				deadRain.add(b);
			}
			rain_drops.removeAll(deadRain);
		}
	}

	public void updateRain(int img_height) {
		long curTime = System.currentTimeMillis();
		if (lastTimeMs >= 0L) {
			lastTimeMs = curTime;

			synchronized(lock) {
				// Dead drops are only collected here and removed after the loop, because removing
				// from rain_drops while iterating it would throw ConcurrentModificationException.
				Set<Rain> deadRain = new HashSet<Rain>();
				for (Rain b: rain_drops) {
					b.y += b.drip_rate; //drop to the ground
					if(b.drip_rate > 0){ // if it's not a free falling drop 
						float xdiff;
						float ydiff;
					
						generator = new Random();
						xdiff = (generator.nextFloat() * 2 - 1);
						ydiff = generator.nextFloat() * 2;
					
						// With WIND_RATE at -0.8 and xdiff in [-1, 1), x moves right by between
						// -0.2 and 1.8 per update.
						b.x -=  WIND_RATE + xdiff; //apply wind
						b.y += ydiff; // make it wiggle a little
					}
					
					for(Rain i: rain_drops){
						if (!b.equals(i)){ // compare against every other drop
							// The box is inclusive. For i at (100, 50), b hits when x is 90..110
							// and y is 40..62.
							if (((b.x >= (i.x -10))&&(b.x <= (i.x + 10)))&&((b.y >= (i.y - 10))&&(b.y <= (i.y + 12)))){ //hit if you're this close
								if(b.drop_type >= i.drop_type){ // heavier wins
									deadRain.add(i);
									if(b.drop_type >= 7){     // only the heavy drops accelerate
										b.drip_rate = b.drip_rate + 1 ; //pick up speed
									}
								} else {	
									deadRain.add(b);
									if(i.drop_type >= 7){    // only the heavy drops accelerate
										i.drip_rate = i.drip_rate + 1 ; //pick up speed
									}
								}	

							}
						}
					}
					// Only the bottom edge removes drops. Drops that drift out sideways stay in
					// the list.
					if (b.y > img_height) { // if we fell off the bottom of the screen, kill it
						deadRain.add(b);
					}
				}

				if (deadRain.size() > 0) { // here's where we execute the kill.
					rain_drops.removeAll(deadRain);
				}
			}
		} else {
			// ignore the first update, it has no previous time to compare against
			lastTimeMs = curTime;
		}
	}

	public static final class Rain {
		float x, y;
		float drop_type;
		float drip_rate;

		public Rain(float rain_x, float rain_y, int rainsize, float rainspeed) {
			x = rain_x;
			y = rain_y;
			drop_type = rainsize;
			drip_rate = rainspeed;
		
		}
	}
}
