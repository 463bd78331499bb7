// Stand-in for Forge's ViewportEvent.
package net.minecraftforge.client.event;

public class ViewportEvent {
    /**
     * Holds only roll, where Forge's also carries yaw, pitch and camera.
     */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float roll;

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }
}
