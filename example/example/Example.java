package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the example app under Robolectric, the Android host here: mvn -q test -Dtest=example.Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        System.out.println("example: done");
    }
}
