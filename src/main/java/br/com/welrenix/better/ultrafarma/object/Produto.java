/*
 * Holds a product's name and link as public fields, with no checks on either value.
 */
package br.com.welrenix.better.ultrafarma.object;

public class Produto
{
	public String nome;
	public String link;

	public void setNome(String nome)
	{
		this.nome = nome;
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}
}
