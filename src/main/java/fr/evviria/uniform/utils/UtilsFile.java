package fr.evviria.uniform.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilsFile {
	private final static  int SIZEBUFFER = 1024*512;
	
	/**
	 * Permet de copier un fichier
	 * @param source L'adresse du fichier a copier
	 * @param destination L'adresse du fichier destination
	 */
	public static boolean copier (File source, File destination){
		
		// Copies in 512 KB chunks and returns false on any read or write error, so the destination
		// may be left partially written.
		FileInputStream fis= null;
		FileOutputStream fos= null;
		try{
			// Creates the destination when absent; missing parent directories make this throw
			// IOException, which returns false.
			destination.createNewFile();
			fis = new FileInputStream(source);
			fos = new FileOutputStream(destination);
			byte[] buffer = new byte[SIZEBUFFER];
			int length;
			while ((length = fis.read(buffer))!=-1)
			{
				fos.write(buffer,0,length);
			}
			
		} catch (FileNotFoundException e){
			//Fichier avec une adresse inconnue
			return false;
		} catch(IOException e){
			//Erreur de lecture ou d'ecriture
			return false;
		} finally{
			try{
				// If the input stream never opened, fis is null here and the resulting exception
				// is swallowed.
				fis.close();
			} catch(Exception e){
				//On ne peut fermer le flux de lecture
			} try{
				fos.close();
			} catch(Exception e){
				//On ne peut fermer le flux d'ecriture
			}
		}
		return true;
	}
	
	
	/**
	 * Supprime le contenu d'un repertoire
	 * @param dir adresse du repertoire
	 */
	public static boolean deleteContentDirectory(File dir) {
		// Keeps dir itself and returns true when it does not exist; the result is false if any
		// entry could not be deleted.
		boolean flag = true;
		if (dir.exists())
		{
			// listFiles returns null when dir is not a directory or cannot be read.
			File[] files = dir.listFiles();
			if (files == null)
				return false;
			for (int i=0;i<files.length;i++)
			{
				if (files[i].isDirectory())
					flag &= deleteDirectory(files[i]);
				else
					flag &= files[i].delete();
			}
			return flag;
		}
		return flag;
	}
	/**
	 * Supprime un repertoire et son contenu
	 * @param dir adresse du repertoire
	 */
	public static boolean deleteDirectory(File dir)
	{
		// Recursive; unlike deleteContentDirectory, this returns false for a directory that does
		// not exist.
		boolean flag = true;
		if (dir.exists())
		{
			File[] files = dir.listFiles();
			if (files == null)
				return false;
			for (int i=0;i<files.length;i++)
			{
				if (files[i].isDirectory())
					flag &= deleteDirectory(files[i]);
				else
					flag &= files[i].delete();
			}
			// The single & evaluates dir.delete() even after an earlier failure, so deletion is
			// still attempted.
			return flag & dir.delete();
		}
		else return false;
	}
}
