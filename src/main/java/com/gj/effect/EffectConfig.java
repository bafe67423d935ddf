package com.gj.effect;

import android.content.Context;

import com.gj.effect.layer.GifLayer;
import com.gj.effect.layer.Layer;
import com.gj.effect.layer.LottieLayer;
import com.gj.effect.layer.SVGALayer;
import com.gj.effect.layer.SkottieLayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.zaltevel.social.common.AppTools;

/**
 * Effect package: a zip, unzipped into "<cached file>_dir", holding, at its root, config.json and one folder per layer:
 * {"layers":[{"type":"lottie","folder":"a","startTime":0,"duration":3000,"hideAtEnd":true,"loop":false,
 * "scaleType":-1,"actions":[...]}]}
 * type: gif | lottie | svga | skottie. startTime, duration in ms. hideAtEnd (default true) hides the view
 * at the layer's end. loop: gif, lottie, skottie. scaleType: ImageView.ScaleType ordinal (6 centerCrop), -1 unset.
 * Folder content: gif data.gif; lottie and skottie data.json + images/; svga data.svga.
 * Layers fill the effect view; "actions" move them (AnimatorUtil). A non-null type keeps only its layers.
 */
public class EffectConfig {
    private ArrayList<Layer> mLayers = new ArrayList<>();
    private String mDir;

    public static EffectConfig fromFileSync(Context context, String filePath, String type) throws Exception {
        EffectConfig config = new EffectConfig();
        config.mDir = filePath + "_dir";
        if (!AppTools.unzipFile(new File(filePath), config.mDir)) {
            throw new IOException("Unable to unzip " + filePath);
        }
        JSONArray layers;
        try (Scanner scanner = new Scanner(new File(config.mDir, "config.json"), "UTF-8")) {
            layers = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("layers");
        }
        for (int i = 0; i < layers.length(); i++) {
            JSONObject layerObj = layers.getJSONObject(i);
            String layerType = layerObj.getString("type");
            if (type != null && !type.equals(layerType)) {
                continue;
            }
            Layer layer;
            switch (layerType) {
                case "gif":
                    layer = new GifLayer(context);
                    break;
                case "lottie":
                    layer = new LottieLayer(context);
                    break;
                case "svga":
                    layer = new SVGALayer(context);
                    break;
                case "skottie":
                    layer = new SkottieLayer(context);
                    break;
                default:
                    continue;
            }
            layer.fromJson(layerObj);
            config.mLayers.add(layer);
        }
        return config;
    }

    public ArrayList<Layer> getLayers() {
        return mLayers;
    }

    public String getDir() {
        return mDir;
    }
}
