// Stand-in for the game engine's engine: an update thread that runs queued touches, update and timer handlers, then the scene.
package org.andengine.engine;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.engine.handler.b_2;

public class Engine {
	private final org.andengine.engine.options.c options;
	private final CopyOnWriteArrayList<b_2> handlers = new CopyOnWriteArrayList<b_2>();
	private final ConcurrentLinkedQueue<Runnable> updateThreadQueue = new ConcurrentLinkedQueue<Runnable>();
	private final org.andengine.opengl.vbo.d vertexBufferObjectManager = new org.andengine.opengl.vbo.d();
	private final org.andengine.opengl.texture.e textureManager = new org.andengine.opengl.texture.e();
	private final org.andengine.opengl.font.c fontManager = new org.andengine.opengl.font.c();
	private volatile org.andengine.entity.c.e scene;
	private volatile boolean running;
	private volatile boolean stopped;

	public Engine(org.andengine.engine.options.c options) {
		this.options = options;
	}

	public void a(b_2 handler) {
		handlers.add(handler);
	}

	public void b(b_2 handler) {
		handlers.remove(handler);
	}

	public org.andengine.engine.options.c getEngineOptions() {
		return options;
	}

	public org.andengine.opengl.vbo.d getVertexBufferObjectManager() {
		return vertexBufferObjectManager;
	}

	public org.andengine.opengl.texture.e getTextureManager() {
		return textureManager;
	}

	public org.andengine.opengl.font.c getFontManager() {
		return fontManager;
	}

	public org.andengine.entity.c.e getScene() {
		return scene;
	}

	public void setScene(org.andengine.entity.c.e scene) {
		this.scene = scene;
	}

	public void runOnUpdateThread(Runnable runnable) {
		updateThreadQueue.add(runnable);
	}

	public void start() {
		running = true;
		Thread thread = new Thread(this::loop, "UpdateThread");
		thread.setDaemon(true);
		thread.start();
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void stop() {
		stopped = true;
	}

	private void loop() {
		long last = System.nanoTime();
		while (!stopped) {
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				return;
			}
			long now = System.nanoTime();
			float seconds = (now - last) / 1e9f;
			last = now;
			if (running) {
				Runnable runnable;
				while ((runnable = updateThreadQueue.poll()) != null) {
					safely(runnable);
				}
				for (b_2 handler : handlers) {
					safely(() -> handler.a(seconds));
				}
				org.andengine.entity.c.e current = scene;
				if (current != null) {
					safely(() -> current.onUpdate(seconds));
				}
			}
		}
	}

	private static void safely(Runnable runnable) {
		try {
			runnable.run();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
