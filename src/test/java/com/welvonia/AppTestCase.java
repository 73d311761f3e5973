/*
 * Base class that puts the app's static state back to its start before every test. The first setup
 * loads every compiled app class and snapshots its static fields, and every setup then writes
 * those snapshots back. Subclasses get the shared server plus launch and looper helpers that
 * delegate to Host.
 */
package com.welvonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import robolectrichost.Host;

/**
 * Base of the app's tests: each test runs as a new process of the app would, against the running
 * content-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** Static fields of the app's classes as a new process starts them. */
	private static Map<Field, Object> firstValues;

	protected ContentServer server;

	@Before
	public void newProcess() throws Exception {
		server = Host.server();
		// The snapshot is static, so it is taken once per test JVM, by whichever test runs first,
		// before that test changes anything.
		if (firstValues == null) {
			firstValues = new LinkedHashMap<>();
			// A path relative to the working directory, so tests must run where target/classes is
			// found.
			File classes = new File("target/classes");
			collect(classes, classes);
		}
		for (Map.Entry<Field, Object> entry : firstValues.entrySet())
			restore(entry.getKey(), entry.getValue());
	}

	private static void collect(File root, File dir) throws Exception {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				collect(root, file);
			} else if (file.getName().endsWith(".class")) {
				String path = root.toURI().relativize(file.toURI()).getPath();
				// A file at com/welvonia/util/DateUtils.class gives the name
				// com.welvonia.util.DateUtils once the six characters of ".class" are cut. Loading
				// with initialization runs the static initializers, so the fields hold their start
				// values.
				Class<?> type = Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), true,
						AppTestCase.class.getClassLoader());
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && !field.isEnumConstant()) {
						field.setAccessible(true);
						firstValues.put(field, copy(field.get(null)));
					}
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copy(Object value) throws Exception {
		if (value instanceof Collection) {
			// A shallow copy into a new instance of the same class: the elements are shared, and a
			// class without a callable no-argument constructor makes setup throw.
			Collection copy = (Collection) value.getClass().getDeclaredConstructor().newInstance();
			copy.addAll((Collection) value);
			return copy;
		}
		if (value instanceof Map) {
			Map copy = (Map) value.getClass().getDeclaredConstructor().newInstance();
			copy.putAll((Map) value);
			return copy;
		}
		return value;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void restore(Field field, Object first) throws Exception {
		// Final fields cannot be set, so their collections and maps are emptied and refilled in
		// place; other final values are left as they are.
		if (Modifier.isFinal(field.getModifiers())) {
			Object now = field.get(null);
			if (now instanceof Collection) {
				((Collection) now).clear();
				((Collection) now).addAll((Collection) first);
			} else if (now instanceof Map) {
				((Map) now).clear();
				((Map) now).putAll((Map) first);
			}
		} else {
			// Copying again keeps the snapshot apart from whatever this test does to the restored
			// collection.
			field.set(null, copy(first));
		}
	}

	/** Splash with a network, followed to the main screen. */
	protected MainActivity launch() throws Exception {
		return Host.launch();
	}

	/** The screen the current tab shows. */
	protected static Activity screen(MainActivity main) {
		return Host.currentScreen(main);
	}

	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 60000 milliseconds.
		Host.idleUntil(condition, 60000);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts inside a view, in layout order, joined by " / ". */
	protected static String texts(View view) {
		return Host.texts(view);
	}
}
