package game;

/**
 * 回调监听器接口
 */
public interface TriggerListener {
   public void onTick(int state, int attribute, int value);
}
