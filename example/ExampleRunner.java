/*
 * A single Robolectric test drives the SDK from a script of calls. run() sets up the SDK's backend
 * and the Play services, builds ExampleGame, then reads the calls file line by line. call() picks
 * a public static method of AndroidSdk or Cocos2dxJSSDK by name and argument count, and convert()
 * turns each word into that method's parameter type. After every call, settle() drains the
 * activities that were asked for and start() creates them. Two fields are shared: the activities
 * created so far and the last View a call returned.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.android.client.AndroidSdk;
import com.android.client.SdkTestSupport;

import org.cocos2dx.lib.Cocos2dxJSSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, under Robolectric: starts the SDK server stand-in, hands in the Play services,
 * starts the game, then makes the calls of a text file (-Dcalls=FILE, example/calls.txt by default)
 * the way the engine's script bridge does, printing each call, its result, and what follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    /**
     * Every activity the run has created, the game first; settle() scans each for intents it
     * started, and PlayServices searches it newest first for a pending purchase request.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * The last View any call returned, handed back where a later call's View parameter gets the
     * word view; null until then.
     */
    private View lastView;

    @Test
    public void run() throws Exception {
        // Sends Android log output to the console, so the SDK's logs interleave with the printed
        // calls.
        ShadowLog.stream = System.out;
        SdkTestSupport.server();
        PlayServices.handIn();
        // what the native ad network stand-in serves
        com.facebook.ads.NativeAd.fill("Sky Race", "Race the clouds", "Install", null, null, 4.5f);
        // setup() runs create, start and resume, so every SDK hook in ExampleGame has run before
        // the first call.
        Activity game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        activities.add(game);
        settle();
        for (String line : Files.readAllLines(new File(System.getProperty("calls", "example/calls.txt")).toPath())) {
            line = line.trim();
            // Blank lines and # lines are skipped; every other line is echoed with >, then its
            // result follows after = or its failure after !.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                System.out.println("= " + call(line, game));
            } catch (InvocationTargetException e) {
                // A reflective call wraps whatever the SDK method threw, so printing the cause
                // shows the SDK's own exception.
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // Each call is settled on its own, so the callbacks and activities it set off print
            // before the next line.
            settle();
        }
    }

    /**
     * Alternates SdkTestSupport.settle() with starting requested activities, for up to five
     * rounds, and stops at the first round that starts none; the list is copied first, so
     * activities created in a round are scanned in the next.
     */
    private void settle() throws Exception {
        for (int round = 0; round < 5; round++) {
            SdkTestSupport.settle();
            boolean started = false;
            for (Activity activity : new ArrayList<>(activities)) {
                Intent intent = shadowOf(activity).getNextStartedActivity();
                for (; intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
                    started = true;
                    start(intent);
                }
            }
            // Intents started from the application rather than an activity queue on the
            // application's shadow, so they are drained as well.
            Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (; intent != null; intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                started = true;
                start(intent);
            }
            if (!started) return;
        }
    }

    /**
     * Creates the activity an intent names when this build holds it, as Android would.
     */
    private void start(Intent intent) throws Exception {
        System.out.println("activity started: " + intent);
        // Purchase screens are answered rather than created, and an intent naming no component is
        // only printed.
        if (PlayServices.answerPurchase(intent, activities) || intent.getComponent() == null) return;
        Class<?> clazz;
        try {
            clazz = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return;
        }
        activities.add(Robolectric.buildActivity(clazz.asSubclass(Activity.class), intent).setup().get());
        System.out.println("activity created: " + clazz.getName());
    }

    private Object call(String line, Activity game) throws Exception {
        List<String> words = new ArrayList<>();
        // A double-quoted run stays one word without its quotes: AndroidSdk.name "a b" 3 gives
        // target AndroidSdk.name and words [a b, 3].
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (matcher.find()) words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        String[] target = words.remove(0).split("\\.");
        // Any prefix other than AndroidSdk means Cocos2dxJSSDK.
        Class<?> clazz = target[0].equals("AndroidSdk") ? AndroidSdk.class : Cocos2dxJSSDK.class;
        // Overloads are tried in getMethods() order, which is unspecified, and the first whose
        // every word converts wins, so with int and String overloads the word 5 may go to either.
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(target[1]) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != words.size()) continue;
            Object[] args = new Object[words.size()];
            try {
                for (int i = 0; i < args.length; i++) args[i] = convert(words.get(i), method.getParameterTypes()[i], game);
            } catch (IllegalArgumentException e) {
                // NumberFormatException is an IllegalArgumentException too, so a non-number just
                // moves on to the next overload.
                continue;
            }
            Object result = method.invoke(null, args);
            if (result instanceof View) lastView = (View) result;
            return result;
        }
        throw new NoSuchMethodException(target[0] + "." + target[1] + " with " + words.size() + " arguments");
    }

    private Object convert(String word, Class<?> type, Activity game) throws Exception {
        if (type == String.class) return word;
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == double.class) return Double.parseDouble(word);
        if (type == boolean.class) {
            // Only exact true or false are accepted, since parseBoolean would turn any other word
            // into false and claim the overload.
            if (!word.equals("true") && !word.equals("false")) throw new IllegalArgumentException(word);
            return Boolean.parseBoolean(word);
        }
        // isAssignableFrom lets the word activity fill a parameter of type Activity or any
        // supertype, such as Context.
        if (type.isAssignableFrom(Activity.class) && word.equals("activity")) return game;
        // A missing class throws ClassNotFoundException, which is not an IllegalArgumentException,
        // so it fails the whole call instead of trying the next overload.
        if (type == Class.class) return Class.forName(word);
        if (type == View.class && word.equals("view")) return lastView;
        if (type == Bitmap.class && word.equals("bitmap")) return Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        if (type == Map.class && word.contains("=")) {
            Map<String, Object> map = new HashMap<>();
            // Values stay strings: a=1,b=x gives {a: "1", b: "x"}.
            for (String pair : word.split(",")) map.put(pair.split("=")[0], pair.split("=")[1]);
            return map;
        }
        if (type.isInterface() && word.equals("listener")) {
            // Every interface method is printed; equals, hashCode and toString go to the runner
            // itself, and methods returning boolean answer false.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                System.out.println("listener: " + method.getName() + (args == null ? "[]" : Arrays.toString(args)));
                return method.getReturnType() == boolean.class ? false : null;
            });
        }
        // A type that is not an interface takes one of the printing subclasses from Listeners.
        if (word.equals("listener")) return Listeners.of(type);
        throw new IllegalArgumentException(word + " for " + type);
    }
}
