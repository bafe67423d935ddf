package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer's parsed animation: holds nothing, as SVGA files are not decoded here.
 */
public class SVGAVideoEntity {
}
