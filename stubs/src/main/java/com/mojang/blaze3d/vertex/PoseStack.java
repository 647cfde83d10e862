package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** Stand-in for Mojang's PoseStack: 2D translation and scale, pushed and popped; z is ignored. */
public class PoseStack {
    /** Each pose is {translateX, translateY, scaleX, scaleY}. */
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[] {0, 0, 1, 1});
    }

    public void pushPose() {
        poses.push(poses.peek().clone());
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        float[] pose = poses.peek();
        pose[0] += x * pose[2];
        pose[1] += y * pose[3];
    }

    public void scale(float x, float y, float z) {
        float[] pose = poses.peek();
        pose[2] *= x;
        pose[3] *= y;
    }

    public int x(float x) {
        return Math.round(poses.peek()[0] + x * poses.peek()[2]);
    }

    public int y(float y) {
        return Math.round(poses.peek()[1] + y * poses.peek()[3]);
    }

    public float scaleX() {
        return poses.peek()[2];
    }
}
