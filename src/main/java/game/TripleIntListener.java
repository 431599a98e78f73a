package game;

public abstract interface TripleIntListener {

	public abstract void onChange(int panelIndex, int i, int j);
}
