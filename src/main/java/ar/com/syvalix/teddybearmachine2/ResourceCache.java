package ar.com.syvalix.teddybearmachine2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.util.HashMap;

import org.andengine.opengl.texture.b_2;

public class ResourceCache {
	
	//indexes into sizeSuffixes; 0 loads from the asset root, other values from the matching size folder
	public static int TEXTURE_SIZE_ORIGINAL = 0;
	public static int TEXTURE_SIZE_MEDIUM = 1;
	public static int TEXTURE_SIZE_LARGE = 2;
	
	public static String[] sizeSuffixes = new String[] { "", "medium", "large" };
	
	//texture cache
	public static HashMap<String, org.andengine.opengl.texture.b.b> textures = new HashMap<String, org.andengine.opengl.texture.b.b>();
	public static HashMap<String, org.andengine.opengl.texture.b.f> textureRegions = new HashMap<String, org.andengine.opengl.texture.b.f>();
	public static HashMap<String, org.andengine.opengl.font.a_2> fonts = new HashMap<String, org.andengine.opengl.font.a_2>();
	public static HashMap<String, Float> fontSizes = new HashMap<String, Float>();

	public static void clearCaches() {
		textures = new HashMap<String, org.andengine.opengl.texture.b.b>();
		textureRegions = new HashMap<String, org.andengine.opengl.texture.b.f>();
		fonts = new HashMap<String, org.andengine.opengl.font.a_2>();
		fontSizes = new HashMap<String, Float>();
		System.gc(); //request a garbage collection now
	}
	
	public static org.andengine.opengl.texture.b.b loadTexture(String assetName) {
		return loadTextureScaled(assetName, false, 0.0f, 0.0f);
	}

	public static org.andengine.opengl.texture.b.b loadTextureScaled(String assetName, boolean scaled, float width, float height) {
		try
		{
			org.andengine.opengl.texture.b.b texture = null;
			
			if (!textures.containsKey(assetName)) {
				
				//check if there is an appropriate image file with the largest possible size for the device
				String path = "";
				for(int size = FrameworkMenu.textureFolder; size >= TEXTURE_SIZE_MEDIUM; size--) {
					
					try {
						FrameworkMenu.assetManager.open(sizeSuffixes[size] + "/" + assetName).close();
						path = sizeSuffixes[size] + "/";
						break;
					} catch (Exception e) {
					}
				}
				
				//create a texture from the asset and extract a region covering it
				b_2 tempAtlas = null;
				
				if(scaled) {
					tempAtlas = new org.andengine.opengl.texture.bitmap.a_2(FrameworkMenu.backgroundTexture, FrameworkMenu.assetManager, path + assetName, org.andengine.opengl.texture.f.d);
				} else {
					tempAtlas = new org.andengine.opengl.texture.bitmap.a_2(FrameworkMenu.backgroundTexture, FrameworkMenu.assetManager, path + assetName, org.andengine.opengl.texture.f.b);
				}
			
				texture = org.andengine.opengl.texture.b.e.a(tempAtlas);
				
				if(scaled) {
					//scale texture coordinates to entities
					texture.a(width / FrameworkMenu.density);
					texture.b(height / FrameworkMenu.density);
				}
				
				tempAtlas.f();
				
				//only add the texture to the cache if not scaled
				if(!scaled) {
					textures.put(assetName, texture);
				}
			} else {
				texture = textures.get(assetName);
			}
			
			return texture;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static void unloadTexture(String assetName) {
		
		if (textures.containsKey(assetName)) {
			org.andengine.opengl.texture.b.b texture = textures.get(assetName);
			
			if (texture != null) {
				FrameworkMenu.backgroundTexture.b(texture.a());
			}
			textures.remove(assetName);
		}
	}
	
	public static org.andengine.opengl.texture.b.f loadTextureRegion(Context context, String assetName, int textureWidth, int textureHeight, int offsetX, int offsetY) {
		//regions are cached by asset name and the given dimensions
		org.andengine.opengl.texture.b.f newTextureRegion;
		
		String textureRegionName = assetName + "_" + String.valueOf(textureWidth) + "_" + String.valueOf(textureHeight) + "_" + String.valueOf(offsetX) + "_" + String.valueOf(offsetY);
		
		if(textureRegions.containsKey(textureRegionName)) {
			
			newTextureRegion = textureRegions.get(textureRegionName);
			
		} else {
			org.andengine.opengl.texture.a.a.a_2 tempAtlas = new org.andengine.opengl.texture.a.a.a_2(FrameworkMenu.backgroundTexture, textureWidth, textureHeight, org.andengine.opengl.texture.f.b);
			
			newTextureRegion = org.andengine.opengl.texture.a.a.b.a(tempAtlas, context, assetName, 0, 0, offsetY, offsetX);
			tempAtlas.f(); 
			
			//put texture region on cache if not null
			if (newTextureRegion != null) {
				textureRegions.put(textureRegionName, newTextureRegion);
			}
		}
		
		return newTextureRegion;
	}
	
	//no caching
	public static org.andengine.opengl.texture.b.b createTextureFromBitmap(final Bitmap bitmapSrc) {
		
		org.andengine.opengl.texture.a.a.a_2 tempAtlas = new org.andengine.opengl.texture.a.a.a_2(FrameworkMenu.backgroundTexture, bitmapSrc.getWidth(), bitmapSrc.getHeight(), org.andengine.opengl.texture.f.b);
		org.andengine.opengl.texture.a.a.a.c bitmapSiz = new org.andengine.opengl.texture.a.a.a.c(bitmapSrc.getWidth(), bitmapSrc.getHeight());
		org.andengine.opengl.texture.a.a.a.a.a_2 bitmapTextureAtlasSource = new org.andengine.opengl.texture.a.a.a.a.a_2(bitmapSiz) {
			@Override
			protected void a(final Canvas pCanvas) {
				pCanvas.drawBitmap(bitmapSrc, 0, 0, this.d);
			}
		};
		org.andengine.opengl.texture.b.d newTextureRegion = org.andengine.opengl.texture.a.a.b.a(tempAtlas, bitmapTextureAtlasSource, 0, 0);

		tempAtlas.f(); 

		//the region is not added to the cache
		return newTextureRegion;
	}
	
	public static org.andengine.opengl.font.a_2 loadFont(String fontFile, float pixelSize) {
		return loadFontWithText(fontFile, pixelSize, "");
	}
	
	public static org.andengine.opengl.font.a_2 loadFontWithText(String fontFile, float pixelSize, String initialText) {
		org.andengine.opengl.font.a_2 font;
		
		//load a font from a font file in assets (or return it from memory)
		if(fonts.containsKey(fontFile)) {
			if(!initialText.equals("")) {
				setFontText(fonts.get(fontFile), initialText);
			}
			
			font = fonts.get(fontFile);
		} else {
			//buffer size grows with the length of the initial text
			int bufferWidth  = (int) Math.ceil(initialText.equals("") ? pixelSize * 9 : Math.sqrt(initialText.length()) * pixelSize);
			int bufferHeight = (int) Math.ceil(initialText.equals("") ? pixelSize * 8 : Math.sqrt(initialText.length()) * pixelSize);
			font = org.andengine.opengl.font.b.a(FrameworkMenu.mainFont, FrameworkMenu.backgroundTexture, bufferWidth, bufferHeight, FrameworkMenu.assetManager, fontFile, pixelSize, true, -1);
			font.d();
			
			if(!initialText.equals("")) {
				setFontText(font, initialText);
			}
			
			fonts.put(fontFile, font);
			fontSizes.put(fontFile, pixelSize);
		}
		
		return font;
	}
	
	public static float getFontSize(String fontFile) {
		return fontSizes.get(fontFile);
	}
	
	public static void setFontText(org.andengine.opengl.font.a_2 font, String text) {
		char[] cbuf = text.toCharArray();
		font.a(cbuf);
	}
	
	public static void scaleChildrenRecursively(org.andengine.entity.a_2 entity, float scale) {
		for(int i = 0; i < entity.r(); i++) {
			entity.d(i).r(scale);
			scaleChildrenRecursively((org.andengine.entity.a_2) entity.d(i), scale);
		}
	}
	
	public static void removeChildrenRecursively(org.andengine.entity.a_2 entity) {
		for(int i = 0; i < entity.r(); i++) {
			if(entity.d(i)!=null) {
				EntityManager.queueAttach(((org.andengine.entity.a_2)entity.d(i)));
			}
		}
	}
	
	public static void waitForMainThread() {
		System.out.println("Waiting in main thread: " + ((Looper.myLooper() == Looper.getMainLooper()) ? "true" : "false"));
		if(Looper.myLooper() == Looper.getMainLooper()) {
			(new EntityManager()).a(0);
			
		} else {
			while(!EntityManager.attachQueue.isEmpty()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
