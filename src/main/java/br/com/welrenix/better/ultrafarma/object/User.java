/*
 * Holds a user's profile as eight public strings: first name, surname, email, birth date, mobile
 * number, sex, state and city. Each getter and setter only reads or writes its field, so no value
 * is checked or converted.
 */
package br.com.welrenix.better.ultrafarma.object;

public class User
{
	public String nome;
	public String sobrenome;
	public String email;
	/**
	 * Kept as plain text; no date format is parsed or enforced here.
	 */
	public String dataNascimento;
	/**
	 * Stored exactly as given, with no check on digits or length.
	 */
	public String celular;
	public String sexo;
	public String estado;
	public String cidade;

	public String getNome()
	{
		return nome;
	}

	public void setNome(String nome)
	{
		this.nome = nome;
	}

	public String getSobrenome()
	{
		return sobrenome;
	}

	public void setSobrenome(String sobrenome)
	{
		this.sobrenome = sobrenome;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getDataNascimento()
	{
		return dataNascimento;
	}

	public void setDataNascimento(String dataNascimento)
	{
		this.dataNascimento = dataNascimento;
	}

	public String getCelular()
	{
		return celular;
	}

	public void setCelular(String celular)
	{
		this.celular = celular;
	}

	public String getSexo()
	{
		return sexo;
	}

	public void setSexo(String sexo)
	{
		this.sexo = sexo;
	}

	public String getEstado()
	{
		return estado;
	}

	public void setEstado(String estado)
	{
		this.estado = estado;
	}

	public String getCidade()
	{
		return cidade;
	}

	public void setCidade(String cidade)
	{
		this.cidade = cidade;
	}
}
