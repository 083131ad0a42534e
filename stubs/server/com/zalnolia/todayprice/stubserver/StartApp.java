/*
 * The start command's launcher (the app has no device here; Robolectric is its host): starts the
 * stub server on this machine unless the todayprice.api setting already names a server, points
 * the app at it, launches MainActivity through AppHost, prints the texts on screen and saves a
 * screenshot after every step, and reads a person's input from standard input, one command a line:
 *   type <id> <text>    type into the field with that id name
 *   click <id|text>     tap the view with that id name or that text ("<id|text>#2": the second one)
 *   item <id> <row>     tap a row of the list or grid with that id name (a list header is row 0)
 *   choose <index>      pick an entry of the list dialog on screen
 *   scroll <id>         scroll the list with that id name to its end
 *   pull <id>           pull the list with that id name down (refresh)
 *   back                press the back key
 *   wait <ms>           let time pass
 *   show                show the screen again
 *   quit
 */
package com.zalnolia.todayprice.stubserver;

import com.zalnolia.todayprice.http.API;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class StartApp {
    private int screens;
    private int intentsShown;

    @Test
    public void run() throws Exception {
        String api = System.getProperty(API.ROOT_URL_SETTING);
        if (api == null || api.isEmpty()) {
            StubServer server = StubServer.start(Integer.getInteger("todayprice.port", 0));
            System.setProperty(API.ROOT_URL_SETTING, server.url());
        }
        System.out.println("API root: " + System.getProperty(API.ROOT_URL_SETTING));
        AppHost host = AppHost.launch(null);
        show(host);
        host.waitFor(3500);
        show(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "type":
                        host.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "click":
                        host.click(line.trim().substring(6).trim());
                        break;
                    case "item":
                        host.clickItem(words[1], Integer.parseInt(words[2]));
                        break;
                    case "choose":
                        host.choose(Integer.parseInt(words[1]));
                        break;
                    case "scroll":
                        host.scrollToEnd(words[1]);
                        break;
                    case "pull":
                        host.pullDown(words[1]);
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.waitFor(Long.parseLong(words[1]));
                        break;
                    case "quit":
                        return;
                    case "show":
                    case "":
                        break;
                    default:
                        System.out.println("unknown command: " + line);
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("could not do that: " + e);
            }
            show(host);
        }
    }

    private void show(AppHost host) throws Exception {
        System.out.println("---- screen " + (++screens) + " ----");
        for (String text : host.screenTexts()) {
            System.out.println(text);
        }
        while (intentsShown < host.outsideIntents.size()) {
            System.out.println("started outside the app: " + host.outsideIntents.get(intentsShown++));
        }
        File png = new File("target/screen-" + screens + ".png");
        host.screenshot(png);
        System.out.println("screenshot: " + png.getPath());
    }
}
