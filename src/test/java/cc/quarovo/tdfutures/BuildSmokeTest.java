package cc.quarovo.tdfutures;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.quarovo.tdfutures.Common.ArrayListWithValidCheck;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuildSmokeTest {
    @Test
    public void anEmptyAddAllStillMarksTheListValid() {
        ArrayListWithValidCheck<String> list = new ArrayListWithValidCheck<String>();
        assertFalse(list.addAll(Collections.<String>emptyList()));
        assertTrue(list.getValid());
    }
}
