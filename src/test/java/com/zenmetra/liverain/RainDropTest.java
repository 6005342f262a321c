package com.zenmetra.liverain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class RainDropTest {

	private static RainDrop.Rain only(RainDrop model) {
		List<RainDrop.Rain> rain = model.getRain();
		assertEquals(1, rain.size());
		return rain.get(0);
	}

	@Test
	public void dropsFallDriftCollideAndLeave() {
		RainDrop model = new RainDrop();
		model.addRain(100, 50, 5, 4f);
		model.getRain().clear(); // a copy
		model.updateRain(800); // only starts the clock
		assertEquals(50f, only(model).y, 0f);

		model.updateRain(800); // falls by its rate, wiggles down 0..2 and drifts -0.2..1.8 with the wind
		RainDrop.Rain drop = only(model);
		assertTrue(drop.y >= 54 && drop.y < 56);
		assertTrue(drop.x >= 99.8f && drop.x <= 101.8f);

		drop.y = 801;
		model.updateRain(800);
		assertEquals(0, model.getRain().size());

		model.addRain(300, 300, 3, 0f); // the heavier drop wins and, below type 7, keeps its rate
		model.addRain(305, 310, 1, 0f);
		model.updateRain(800);
		assertEquals(3f, only(model).drop_type, 0f);
		assertEquals(0f, only(model).drip_rate, 0f);

		model.addRain(310, 300, 7, 0f); // type 7 and up speed up
		model.updateRain(800);
		assertEquals(7f, only(model).drop_type, 0f);
		assertTrue(only(model).drip_rate > 0f);

		model.addRain(10, 10, 0, 0f);
		model.killRain();
		assertEquals(0, model.getRain().size());
	}
}
