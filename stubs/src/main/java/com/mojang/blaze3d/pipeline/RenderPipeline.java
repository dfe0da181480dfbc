// Stand-in for Minecraft's RenderPipeline, written for this mod: a named GUI/world drawing pipeline.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
