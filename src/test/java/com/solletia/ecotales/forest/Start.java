package com.solletia.ecotales.forest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: MainActivity on the device, driven by an optional touch script (-Dscript=FILE), one
 * step a line: "tap X Y", "fling X1 Y1 X2 Y2", "back", "wait MS" (screen pixels of 1365x768).
 * After the launch and after each step it prints the active screen's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class Start {

    @Test
    public void run() throws Exception {
        // Without -Dscript there are no steps: only the launch and the first screen line.
        String script = System.getProperty("script", "");
        List<String> steps = script.isEmpty() ? new ArrayList<>() : Files.readAllLines(Paths.get(script));
        Device device = new Device().start();
        // The result is ignored. If the menu has not come within 20 s, the test goes on and prints
        // whatever screen is active.
        device.waitFor("menu", 20000);
        System.out.println("screen: " + device.screen());
        for (String step : steps) {
            // The line is trimmed before it is split, so a blank line yields the word "" and falls
            // to default.
            String[] words = step.trim().split("\\s+");
            switch (words[0]) {
                case "tap":
                    device.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                    // Half a second after each step lets the screen settle before its name is
                    // printed.
                    device.run(500);
                    break;
                case "fling":
                    device.fling(Float.parseFloat(words[1]), Float.parseFloat(words[2]),
                            Float.parseFloat(words[3]), Float.parseFloat(words[4]));
                    device.run(500);
                    break;
                case "back":
                    device.back();
                    device.run(500);
                    break;
                case "wait":
                    device.run(Long.parseLong(words[1]));
                    break;
                // Unknown words and blank lines are skipped without a line printed. A known step
                // with too few numbers throws and ends the test.
                default:
                    continue;
            }
            System.out.println(step.trim() + " -> screen: " + device.screen());
        }
        device.stop();
    }
}
