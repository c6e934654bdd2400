/*
 * Hooks one figure into the wallpaper scene: a tap timeout asks the scene for this figure's sound,
 * and a confirmed tap asks it to select the figure.
 */
package syvavo.guardians.wallpaper;

import valrarix._engine30.Vector3;

class RocketCharacter extends GuardianCharacter {
    final GuardiansWallpaper scene;
    RocketCharacter(
        GuardiansWallpaper scene,
        String baseName,
        Vector3 position,
        float depthOffset,
        float leftLimit,
        float rightLimit,
        float topLimit,
        float bottomLimit,
        String glowName) {
        super(
            baseName, position,
            depthOffset,
            leftLimit,
            rightLimit, topLimit,
            bottomLimit,
            glowName);
        this.scene = scene;
    }
    @Override
    protected void onTapTimeout() {
        // playSound passes baseName on as the sound's name and does nothing when sound effects are
        // off.
        scene.playSound(baseName);
    }
    @Override
    protected void onTapConfirmed() {
        scene.selectCharacterByName(baseName);
    }
}
