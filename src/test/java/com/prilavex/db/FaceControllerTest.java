package com.prilavex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.BitmapFactory;

import com.prilavex.utils.PathInfo;
import com.prilavex.vo.FaceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The faces that the post screens show: listed in the face table, read from ZZT/Face/ on external storage. */
@RunWith(RobolectricTestRunner.class)
public class FaceControllerTest {

	@Test
	public void everyListedFaceIsAnImageWherePostTextUtilLooks() {
		ArrayList<FaceDao> faces = FaceController.queryAll();

		assertEquals(21, faces.size());
		assertEquals("1.png", faces.get(0).getName());
		assertEquals("21.png", faces.get(20).getName());
		for (FaceDao face : faces) {
			String path = PathInfo.SDPATH + PathInfo.getWholeFacePath() + face.getName();
			assertNotNull(path, BitmapFactory.decodeFile(path));
		}
	}
}
