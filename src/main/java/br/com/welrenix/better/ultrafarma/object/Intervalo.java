/*
 * Mutable holder pairing an integer id with a display name, read and written through plain getters
 * and setters or the public fields directly.
 */
package br.com.welrenix.better.ultrafarma.object;

public class Intervalo
{
	public int idIntervalo;
	
	public String nomeIntervalo;
	
	public int getIdIntervalo()
	{
		return idIntervalo;
	}

	public void setIdIntervalo(int idIntervalo)
	{
		this.idIntervalo = idIntervalo;
	}

	public String getNomeIntervalo()
	{
		return nomeIntervalo;
	}

	public void setNomeIntervalo(String nomeIntervalo)
	{
		this.nomeIntervalo = nomeIntervalo;
	}
	 
	/**
	 * Yields only the name, so any text rendering of an Intervalo shows that name and nothing
	 * else.
	 */
	@Override
    public String toString()
    {
        return this.getNomeIntervalo().toString();
    }
}
