/*
 * Runs configured code generators as an Ant task, and regenerates a library only when an MD5
 * checksum of its inputs has changed. execute loads every code-gen settings file into a
 * CodeGenSettings. That object registers metadata files in four registries and maps each generator
 * class to library and metadata ids; libraries are then ordered so that required ones come first.
 * For each library the digest covers its metadata files plus every file of the code filesets. It
 * is compared with the checksum stored inside the jar (default mode) or in a .checksum file beside
 * the synchronized sources (local mode). On a mismatch, generate fills a GenerationContext whose
 * filters pass only elements sourced from that library's metadata, and the output is compiled and
 * then either jarred with its checksum or mirrored into the plugin folder by synchronizeFolders.
 */
package com.evtavan.xtrip.common.tools;

import com.evtavan.xtrip.common.gen.CodeGen;
import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.gen.GenerationContext.UiTypesFilter;
import com.evtavan.xtrip.common.meta.BaseType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.export.BaseExportedElementType;
import com.evtavan.xtrip.common.meta.export.ExportMetaRegistry;
import com.evtavan.xtrip.common.meta.export.parser.ExportedObjectsMetadataXmlParser;
import com.evtavan.xtrip.common.meta.rest.BaseRestMetaElement;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.meta.ui.BaseUiMetaElement;
import com.evtavan.xtrip.common.meta.ui.UiMetaRegistry;
import com.evtavan.xtrip.common.meta.ui.UiModel;
import com.evtavan.xtrip.common.util.Base64;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.ObjectFilter;
import com.evtavan.xtrip.common.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.taskdefs.Manifest;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.util.FileUtils;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CodeGenAntTask extends Task{
	/**
	 * When set, per-file and per-step progress is logged; per-library outcomes are logged either
	 * way.
	 */
	boolean verbose;
	
	/**
	 * Settings XML files read by CodeGenSettings.add; they are parsed once per execute, in fileset
	 * order.
	 */
	private final ArrayList<FileSet> codeGenFileSets = new ArrayList<FileSet>();
	/**
	 * These files only feed the checksum: each one is hashed into every library's digest, so a
	 * change to any of them forces every library to be regenerated.
	 */
	private final ArrayList<FileSet> codeFileSets = new ArrayList<FileSet>();
	
	/**
	 * Scratch folder that must already exist; in default mode it is emptied, receives generated
	 * sources and their classes, and becomes the base of the jar.
	 */
	private File workdir; 
	/**
	 * Generator class names in declaration order; for each library they run in this order.
	 */
	private final List<String> generators = new ArrayList<String>();
	/**
	 * Selects the per-plugin source-folder flow in execute instead of a jar with an embedded
	 * checksum; it requires localbuild.
	 */
	private boolean local;
	/**
	 * Subfolder of the plugin folder that receives the synchronized sources in local mode.
	 */
	private String localname;
	/**
	 * Root for local-mode build output: per plugin, one staging folder per library and one shared
	 * classes folder.
	 */
	private File localbuild;
	/**
	 * Passed unchanged to the GenerationContext.
	 */
	private String docLang;
	
	public void setVerbose(boolean value){
		verbose = value;
	}
	
	public void addCodeGenFileset(FileSet set){
		codeGenFileSets.add(set);
	}
	public void addCodeFileset(FileSet set){
		codeFileSets.add(set);
	}
	public void setWorkdir(File value){
		workdir = value;
	}
	public void setLocal(boolean value) {
		this.local = value;
	}
	public void setLocalname(String localname) {
		this.localname = localname;
	}
	public void setLocalbuild(File value) {
		this.localbuild = value;
	}
	public void setDocLang(String value){
		this.docLang = value;
	}
	
	/**
	 * Ant calls this after the nested generator element is configured; an element without a class
	 * name is silently ignored.
	 */
	public void addConfiguredGenerator(GeneratorNestedElement value){
		if (value != null && value.getGeneratorClassName() != null)
			generators.add(value.getGeneratorClassName());
	}
	public void execute() throws BuildException {
		// Set process-wide before any registry below is created, and it stays set after the task
		// ends.
		System.setProperty("metaregistry.skip-renamers-registration", "true");
		if (generators.isEmpty())
			throw new BuildException("at least one generator must be specified");
		if (workdir == null)
			throw new BuildException("workdir attribute required");
		if (!workdir.isDirectory())
			throw new BuildException("workdir not found " + workdir);
		if (local && localbuild == null)
			throw new BuildException("localbuild attribute required");
		// No nested javac element was given, so a default compiler over workdir is made; this must
		// come after the workdir checks because createJavac reads workdir.
		if (javac == null)
			createJavac();
		try{
			CodeGenSettings settings = new CodeGenSettings();
			// A settings file that fails to parse or register stops the whole task; files
			// processed before it are already registered.
			for(File file: collectFiles(codeGenFileSets)){
				try {
					settings.add(file);
				} catch (Exception e) {
					e.printStackTrace();
					throw new BuildException("failed registering code-gen file " + file,e);
				}
				if (verbose)
					log("registered code-gen file " + file);					
			}
			Map<String,CodeGen> generatorsMap = new HashMap<>();
			List<Entry<String,LibFile>> libs = new ArrayList<>();
			for(String generator: generators){
				// Each generator class needs a public no-argument constructor and must implement
				// CodeGen; otherwise the reflection failure or ClassCastException reaches the
				// generic catch below and is wrapped.
				CodeGen gen = (CodeGen)(Class.forName(generator).newInstance());
				generatorsMap.put(generator, gen);
			    // A library listed by several generators is added once per generator, so it can
			    // appear more than once in libs.
			    libs.addAll(settings.getLibs(generator));		    
			}
		    // Orders libraries so that one required by another is processed first.
		    settings.sortLibs(libs);
		    for(Entry<String,LibFile> entry: libs){
		    	File lib = entry.getValue().file;
		    	log(String.format("processing library %s (%s)",lib,entry.getKey()));
		    	// A fresh digest per library: it hashes this library's metadata files and then all
		    	// code files, so the stored checksum goes stale when either changes.
		    	MessageDigest md = MessageDigest.getInstance("MD5");
				Set<File> meta = new HashSet<>();
		    	// Metadata from all generators for this library id is merged; a generator without
		    	// sources for it adds nothing.
		    	for(String generator: generators)
		    		meta.addAll(settings.getMeta(generator,entry.getKey()));
		    	for(File file: meta){
		    		updateDigest(md,file);
					if (verbose)
						log("calculated checksum for " + file);					    		    			    		
		    	}
				for(File file: collectFiles(codeFileSets)){
					updateDigest(md,file);
					if (verbose)
						log("calculated checksum for " + file);					
				}
				byte[] digest = md.digest();
				if (!local){
					// A matching checksum means the jar was built from identical inputs, so
					// generation, compilation and packaging are all skipped.
					if (isJarChecksumOk(lib,digest)){
						log("checksum verification succeed, no code generation required for library "+lib.getName());
						continue;
					}
					// workdir must be empty before generating, because javac compiles everything
					// in it and the jar packages all of it.
					if (!IoUtil.emptyFolder(workdir))
						throw new BuildException("failed cleaning workdir " + workdir);
					if (lib.isFile() && !lib.delete())
						throw new BuildException("failed deleting existing library " + lib);
					// Sources go into workdir, and javac compiles them in place since its srcdir
					// and destdir are both workdir.
					generate(settings, generatorsMap, meta, lib, workdir);
					javac.execute();
					if (verbose)
						log("code compilled for library " + lib);
					// The jar holds sources, classes and META-INF/checksum; isJarChecksumOk reads
					// that entry back on the next run.
					buildJar(lib,digest);
					log("generated library "+lib.getName());
				}else {
					// The plugin is the folder of the settings file that declared this library.
					File plugin = entry.getValue().plugin;
					String name = FilenameUtils.getBaseName(lib.getName());
					// Example: plugin folder p, library file out/gen.jar, localbuild b and
					// localname src give staging folder b/p/gen and destination p/src/gen.
					File geterateTo = new File(localbuild, plugin.getName()+File.separator+name);
					File dest = new File(plugin, localname+File.separator+name);
					File checksumFile = new File(dest,".checksum");
					// On a match the synchronized sources are still compiled from dest, so the
					// plugin's classes folder is filled on every run.
					if (isFileChecksumOk(checksumFile,digest)){
						log("checksum verification succeed, no code generation required for library "+lib.getName());
						compileLocal(lib, plugin, dest);
						continue;
					}
					// The staging folder is created or emptied so that it holds only this run's
					// output.
					if (geterateTo.exists()){
						if (!IoUtil.emptyFolder(geterateTo))
							throw new BuildException("failed cleaning workdir " + geterateTo);
					}else{
						geterateTo.mkdirs();						
					}
					generate(settings, generatorsMap, meta, lib, geterateTo);
					compileLocal(lib, plugin, geterateTo);
					// The checksum is written only after compilation has succeeded, so a failed
					// compile leaves no checksum and the next run regenerates.
					Files.write(new File(geterateTo,checksumFile.getName()).toPath(), Base64.encode(digest).getBytes("utf-8"));
					// Mirrors staging into dest: changed files are copied, and files absent from
					// staging are removed from dest.
					synchronizeFolders(geterateTo,dest);
					// The staging folder is removed only after it has been emptied; if either step
					// fails, the task stops.
					if (IoUtil.emptyFolder(geterateTo) && geterateTo.delete()){
						// An existing jar holding nothing but the manifest is kept as it is.
						if (lib.isFile() && isJarFake(lib))
							continue;
						if (lib.exists() && !lib.delete())
							throw new BuildException("failed deleting existing library " + lib);
						// workdir is emptied and buildJar gets no digest, so the jar contains only
						// its manifest, which is the form isJarFake recognizes on later runs.
						if (!IoUtil.emptyFolder(workdir))
							throw new BuildException("failed cleaning workdir " + workdir);
						buildJar(lib,null);
						log("generated library "+lib.getName());
					}else{
						throw new BuildException("failed cleaning workdir " + geterateTo);					
					}
				}
		    }
		}catch(BuildException be){
			// Build failures are rethrown unchanged; any other exception is wrapped together with
			// the generator list.
			be.printStackTrace();
			throw be;
		}catch(Exception e){
			e.printStackTrace();
			throw new BuildException(String.format("failed generating with %s, error: %s", generators,e), e);
		}
	}
	
	/**
	 * Compiles the sources in geterateTo into the plugin's shared classes folder with a second
	 * Javac. It copies debug, optimize, deprecation, target, encoding, runtime and classpath
	 * settings from the task's javac, so a nested javac element configures both modes.
	 */
	private void compileLocal(File lib, File plugin, File geterateTo){
		// Classes of all libraries of one plugin share this folder.
		File buildDir = new File(localbuild, plugin.getName()+File.separator+"classes");
		buildDir.mkdirs();
		Javac javac2 = new Javac();
		javac2.setProject(getProject());
		javac2.setOwningTarget(getOwningTarget());
		javac2.setTaskName("javac");
		javac2.setDebug(javac.getDebug());
		javac2.setOptimize(javac.getOptimize());
		javac2.setDeprecation(javac.getDeprecation());
		javac2.setTarget(javac.getTarget());
		javac2.setEncoding(javac.getEncoding());		
		javac2.setIncludeantruntime(javac.getIncludeantruntime());
		javac2.setClasspath(javac.getClasspath());
		javac2.setDestdir(buildDir);
		Path path = new Path(getProject());
		path.setLocation(geterateTo);
		javac2.setSrcdir(path);		
		javac2.execute();
		if (verbose)
			log("code compilled for library " + lib);
	}
	
	/**
	 * Runs every generator for one library into geterateTo. The shared context holds all four
	 * registries, but its filters admit only elements whose source URLs are among this library's
	 * metadata files.
	 */
	private void generate(CodeGenSettings settings, Map<String, CodeGen> generatorsMap, Set<File> meta, File lib, File geterateTo)
			throws IOException, Exception {
		GenerationContext ctx = new GenerationContext();
		ctx.setOutFolder(geterateTo);
		ctx.setMetaRegistry(settings.getRegistry());
		// URL strings are compared; both sides come from IoUtil.file2url on the same File objects
		// that CodeGenSettings.add registered, so the strings match. Example: a type sourced only
		// from another library's metadata file is rejected.
		ctx.setTypeFilter(new ObjectFilter<BaseType>(){
			// Built once when the filter is created, from this library's metadata files only.
			private final Set<String> sources = new HashSet<>();
			{
				for(File file: meta)
					sources.add(IoUtil.file2url(file).toString());
			}
			// A type is accepted as soon as any one of its sources belongs to this library; a type
			// with no sources is rejected.
			@Override
			public boolean accept(BaseType type) {
				for(URL source: type.getSources())
					if (sources.contains(source.toString())){
						if (verbose)
							log(String.format("generating type %s to library %s",type.getId(),lib.getName()));
						return true;
					}
				return false;
			}});
		ctx.setViewModelMetaRegistry(settings.getExportMetaRegistry());			
		// This filter and the ones below ask the context's registry for sources when accept is
		// called, so they see the registry set on the line just before each.
		ctx.setExchangeTypeFilter(new ObjectFilter<BaseExportedElementType>(){
			private final Set<String> sources = new HashSet<>();
			{
				for(File file: meta)
					sources.add(IoUtil.file2url(file).toString());
			}
			@Override
			public boolean accept(BaseExportedElementType object) {
				for(URL source: ctx.getExportMetaRegistry().getSources(object))
					if (sources.contains(source.toString())){
						if (verbose)
							log(String.format("generating exhange model type %s to library %s",object.getId(),lib.getName()));
						return true;
					}
				return false;
			}});
		ctx.setRestMetaRegistry(settings.getRestMetaRegistry());
		ctx.setRestElementsFilter(new ObjectFilter<BaseRestMetaElement>(){
			private final Set<String> sources = new HashSet<>();
			{
				for(File file: meta)
					sources.add(IoUtil.file2url(file).toString());
			}
			@Override
			public boolean accept(BaseRestMetaElement object) {
				for(URL source: ctx.getRestMetaRegistry().getSources(object))
					if (sources.contains(source.toString())){
						if (verbose)
							log(String.format("generating rest type %s to library %s",object.getId(),lib.getName()));
						return true;
					}
				return false;
			}});
		ctx.setUiMetaRegistry(settings.getUiMetaRegistry());
		// The UI filter has two accept methods, one for UI elements and one for UI models, and
		// both test sources the same way.
		ctx.setUiTypesFilter(new UiTypesFilter(){
			private final Set<String> sources = new HashSet<>();
			{
				for(File file: meta)
					sources.add(IoUtil.file2url(file).toString());
			}
			@Override
			public boolean accept(BaseUiMetaElement uiElement) {
				for(URL source: ctx.getUiMetaRegistry().getSources(uiElement))
					if (sources.contains(source.toString())){
						if (verbose)
							log(String.format("generating UI type %s to library %s",uiElement.getId(),lib.getName()));
						return true;
					}
				return false;
			}

			@Override
			public boolean accept(UiModel modelElement) {
				for(URL source: ctx.getUiMetaRegistry().getSources(modelElement))
					if (sources.contains(source.toString())){
						if (verbose)
							log(String.format("generating UI model type %s to library %s",modelElement.getClassName(),lib.getName()));
						return true;
					}
				return false;
			}});
		ctx.setDocLang(docLang);
		// Generators run in declaration order and all write into the same output folder.
		for(String generator: generators){
			if (verbose)
				log(String.format("generating to %s with %s",lib,generator));
			generatorsMap.get(generator).generate(ctx);
		}
		if (verbose)
			log("code generated for library " + lib);
	}
	
	/**
	 * Created either by Ant for a nested javac element through createJavac or by execute;
	 * compileLocal copies its settings.
	 */
	private Javac javac;
	
	/**
	 * Ant calls this factory for a nested javac element and then configures the returned object;
	 * source and destination are both workdir, so classes land beside their sources.
	 */
	public Javac createJavac() {		
		javac = new Javac();
		javac.setProject(getProject());
		javac.setDestdir(workdir);
		Path path = new Path(getProject());
		path.setLocation(workdir);
		javac.setSrcdir(path);		
		javac.setOwningTarget(getOwningTarget());
		javac.setTaskName("javac");
		return javac;
	}
	
	/**
	 * A null digest skips the checksum entry.
	 */
	private void buildJar(File lib, byte[] digest) throws Exception{
		if (digest != null){
			if (verbose)
				log("generating cheksum file");
			// mkdirs returning false is treated as failure, so META-INF must not exist yet;
			// execute empties workdir first.
			File file = new File(workdir,"META-INF/checksum");
			if (!file.getParentFile().mkdirs())
				throw new BuildException(String.format("failed creating META-INF folder"));
			FileOutputStream strm = new FileOutputStream(file);
			try{
				// The checksum is stored as Base64 text in UTF-8, the form that both checksum
				// readers decode.
				strm.write(Base64.encode(digest).getBytes("utf-8"));
			}finally{
				strm.close();
			}
		}
		lib.getParentFile().mkdirs();
		Jar jar = new Jar();
		jar.setProject(getProject());
		// Everything in workdir, sources included, goes into the jar.
		jar.setBasedir(workdir);
		jar.setDestFile(lib);
		jar.setOwningTarget(getOwningTarget());
		jar.setTaskName("jar");
		Manifest manifest = new Manifest();
		manifest.addConfiguredAttribute(new Manifest.Attribute("Specification-Title", "Library with automatically generated code"));
		manifest.addConfiguredAttribute(new Manifest.Attribute("Specification-Vendor", "http://www.vendor.example"));
		jar.addConfiguredManifest(manifest);
		jar.execute();
	if (verbose)
		log("JAR file created " + lib);
	}
	/**
	 * Reads META-INF/checksum into memory and compares its decoded bytes with the digest; a
	 * missing jar or a missing entry counts as a mismatch.
	 */
	private boolean isJarChecksumOk(File lib, byte[] digest) throws Exception{
		if (!lib.isFile()){
			if (verbose)
				log(String.format("checksum verification skipped - library file %s not found",lib));
			return false;
		}
		URL url = new java.net.URL("jar:"+IoUtil.file2url(lib).toExternalForm()+"!/META-INF/checksum");
		if (!IoUtil.isResourceExists(url)){
			log("no /META-INF/checksum file entry found in library "+lib);
			return false;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream strm = IoUtil.getResourceInputStream(url);
		try{
			IoUtil.copyStream(strm,baos,256);
		}finally{
			strm.close();
		}
		boolean result = Arrays.equals(digest, Base64.decode(new String(baos.toByteArray(),"utf-8")));
		if (verbose)
			log(String.format("checksum verification result for library %s is %s",lib, String.valueOf(result)));
		return result;
	}
	
	/**
	 * Returns true when the jar has no entries other than the META-INF/ directory and the
	 * manifest, and also when it has no entries at all.
	 */
	private boolean isJarFake(File file) throws IOException {
		try(JarFile jar = new JarFile(file)){
			for(Enumeration<JarEntry> iter = jar.entries(); iter.hasMoreElements();){
				JarEntry entry = iter.nextElement();
				String name = entry.getName();
				if ("META-INF/".equals(name))
					continue;
				if ("META-INF/MANIFEST.MF".equals(name))
					continue;
				// Any other entry means the jar has real content.
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Local-mode counterpart of isJarChecksumOk; it reads the .checksum file that
	 * synchronizeFolders copied into the destination folder.
	 */
	private boolean isFileChecksumOk(File file, byte[] digest) throws Exception{
		if (!file.isFile()){
			if (verbose)
				log(String.format("checksum verification skipped - checksum file %s not found",file));
			return false;
		}
		boolean result = Arrays.equals(digest, Base64.decode(new String(Files.readAllBytes(file.toPath()),"utf-8")));
		if (verbose)
			log(String.format("checksum verification result for checksum file %s is %s",file, String.valueOf(result)));
		return result;
	}

	/**
	 * Feeds the whole file through a 256-byte buffer, and closes the stream even when reading
	 * fails.
	 */
	private void updateDigest(MessageDigest md, File file) throws IOException {
		InputStream strm = new FileInputStream(file);
		try{
			byte[] buf = new byte[256];
			int len;
			while ((len = strm.read(buf))!=-1)
				md.update(buf, 0, len);
		}finally{
			strm.close();
		}
	}
	/**
	 * Returns files for all included paths, fileset by fileset, resolving each relative path
	 * against the base directory of its fileset.
	 */
	private Collection<File> collectFiles(ArrayList<? extends FileSet> fileSets) {
		List<File> result = new ArrayList<File>();
		for(FileSet fs: fileSets)
			for(String file: fs.getDirectoryScanner(getProject()).getIncludedFiles())
				result.add(FileUtils.getFileUtils().resolveFile(fs.getDir(getProject()), file));
		return result;
	}

    /**
     * Entry point with no filter; the null SyncData marks the top-level call, which logs the
     * totals.
     */
    public void synchronizeFolders( File src, File dest ) throws IOException {
    	synchronizeFolders( src, dest, null, null);
    }

    /**
     * Counters shared across the recursion so that the top-level call can report totals for the
     * whole tree.
     */
    protected static class SyncData {
    	int copied;
        int removed;
    }
    
    /**
     * Makes dest mirror src recursively: it copies files whose content differs, then deletes dest
     * entries that have no counterpart in src.
     */
    private void synchronizeFolders( File src, File dest, FileFilter filter, SyncData syncData ) throws IOException
    {
        SyncData data = syncData != null ? syncData : new SyncData();
        
        if ( !src.isDirectory() )
        {
            throw new IOException( String.format( "directory expected, but %s is not a directory", src ) );
        }

        if ( dest.isFile() )
        {
            throw new IOException( String.format( "directory expected, but %s denotes a file", dest ) );
        }

        if ( !dest.exists() )
        {
            if ( !dest.mkdirs() )
            {
                throw new IOException( String.format( "can't create directory %s", dest ) );
            }
        }

        File[] srcFiles;
        File[] destFiles;
        File destFile;
        File srcFile;

        // With a filter, only the entries of src that the filter accepts are copied.
        srcFiles = ( filter != null ) ? src.listFiles( filter ) : src.listFiles();
        int count = 0;
        for ( File srcFile2 : srcFiles )
        {
            destFile = new File( dest, srcFile2.getName() );

            if ( srcFile2.isDirectory() )
            {
                // A file standing where a directory must go is deleted first; otherwise the
                // recursive call would reject dest as a file.
                if ( destFile.isFile() )
                {
                    if ( !destFile.delete() )
                    {
                        throw new IOException( String.format( "can't delete file %s", destFile ) );
                    }
                }

                synchronizeFolders( srcFile2, destFile, filter, data );
            }
            else
            {
                // Files equal in length and content are left alone, so unchanged files are not
                // rewritten.
                if ( !compareFiles( srcFile2, destFile ) )
                {
                    IoUtil.copyFile( srcFile2, destFile, false );
                    count++;
                }
            }
        }

        data.copied += count;

        // dest is listed again after copying, so the list includes the entries just copied.
        destFiles = dest.listFiles();
        count = 0;
        for ( File destFile2 : destFiles )
        {
            destFile = destFile2;
            srcFile = new File( src, destFile.getName() );

            // Without a filter, entries absent from src are deleted; with a filter, entries the
            // filter rejects are deleted too. Example: dest holds a.java and old.java while src
            // holds only a.java, so old.java is removed.
            if ( ( ( filter == null ) || !filter.accept( destFile ) || !srcFile.exists() ) && ( ( filter != null ) || !srcFile.exists() ) )
            {
                if ( destFile.isDirectory() )
                {
                    // Directories are emptied first because File.delete fails on a non-empty
                    // directory.
                    if ( !IoUtil.emptyFolder( destFile ) )
                    {
                        throw new IOException( String.format( "can't empty folder %s", destFile ) );
                    }
                }

                if ( !destFile.delete() )
                {
                    throw new IOException( String.format( "can't delete file %s", destFile ) );
                }
                count++;
            }
        }
        data.removed += count;

        dest.setLastModified( src.lastModified() );

        // Only the top-level call logs, so nested folders don't print partial counts.
        if ( null == syncData )
        {
            if ( data.copied > 0 )
            {
                log( "Copying " + data.copied + " file" + ( ( data.copied > 1 ) ? "s" : "" )
                         + " to " + dest );
            }

            if ( data.removed > 0 )
            {
                log( "Removed " + data.removed + " file" + ( ( data.removed > 1 ) ? "s" : "" )
                        + " from " + dest );
            }
        }
    }
    /**
     * Compare two files by name, length and content.
     * 
     * @param file1
     *            the first file
     * @param file2
     *            the second file
     * @return true if both are files with the same name, length and content,
     *         false otherwise
     * @throws IOException
     *             in case of error
     */
    private static boolean compareFiles( File file1, File file2 ) throws IOException {
        // Returns false unless both are existing regular files, so a dest file that does not exist
        // yet always counts as different.
        if (file1.isFile() && file2.isFile()){
            if ( !file1.getName().equals( file2.getName() ) )
            {
                return false;
            }
        }else{
        	return false;
        }    
        // Different lengths settle the answer without reading any content.
        if ( file1.length() != file2.length() )
        {
            return false;
        }

        int chunk = 4096;

        byte[] buf1 = new byte[chunk];
        byte[] buf2 = new byte[chunk];

        try
        (
            InputStream in1 = Files.newInputStream( file1.toPath());
            InputStream in2 = Files.newInputStream( file2.toPath()))
        {
            // the files are read and compared chunk by chunk to their end
            int wasRead1;
            // The loop stops after the first short read. Example: two 10000-byte files are read as
            // 4096, 4096 and 1808 bytes; two 8192-byte files need a third read that returns 0
            // bytes from each.
            do
            {
                // readNBytes keeps reading until the chunk is full or the stream ends, so the two
                // counts can be compared directly.
                wasRead1 = in1.readNBytes( buf1, 0, chunk );
                int wasRead2 = in2.readNBytes( buf2, 0, chunk );

                if ( wasRead1 != wasRead2 )
                {
                    return false;
                }

                for ( int i = 0; i < wasRead1; i++ )
                {
                    if ( buf1[i] != buf2[i] )
                    {
                        return false;
                    }
                }
            }
            while ( wasRead1 == chunk );
        }

        return true;
    }
	/**
	 * Holds the parsed settings: four registries filled with every metadata file, maps from ids to
	 * metadata files and libraries, library requirements, and, per generator class, its pairs of
	 * library and metadata ids.
	 */
	private static class CodeGenSettings{		
		/**
		 * Loaded once with the class; it is null when the DTD resource can't be read, and then the
		 * resolver below falls back to default resolution.
		 */
		final static String DTD_1_0 = loadDtd("1_0");
		private final static String loadDtd(String version){
			try{
				// Reads the resource named codegen_<version>.dtd beside this class as UTF-8.
				Reader in = new InputStreamReader(IoUtil.getResourceInputStream(CodeGenSettings.class.getResource("codegen_"+version+".dtd")),"UTF-8");
				try{
					StringBuilder sBuf = new StringBuilder();
					char[] cBuf = new char[64];
					int read;
					while ((read = in.read(cBuf))!=-1)
						sBuf.append(cBuf,0,read);
					return sBuf.toString();
				}finally{
					in.close();
				}
			}catch(IOException ioe){
				LoggerFactory.getLogger(CodeGenSettings.class).error("can't read codegen DTD file of version " + version, ioe);
				return null;
			}			
		}
		private final DocumentBuilder docBuilder;
		CodeGenSettings() throws Exception {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general entities are disabled; the DTD itself is still resolved through the
			// resolver below.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilder = factory.newDocumentBuilder();
			docBuilder.setEntityResolver(new EntityResolver(){
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Returning null lets the parser resolve the entity from its system id as
					// usual.
					if (publicId == null)
						return null;
					// The known public id is answered from the in-memory DTD, so parsing needs no
					// access to the DTD's location.
					if (publicId.equals("-//xTrip//CodeGen 1.0") && DTD_1_0 != null)
						return new InputSource(new StringReader(DTD_1_0));
					return null;
				}
			});
		}
		/**
		 * Parses one settings file; every location is relative to that file's folder, which also
		 * becomes the plugin folder of the libraries it declares.
		 */
		void add(File file) throws Exception{
			File folder = file.getParentFile();
			Element root = docBuilder.parse(file).getDocumentElement();
			for(Element elm: XmlUtil.getElements(root, "meta")){
				String id = elm.getAttribute("id");
				File loc  = new File(folder, elm.getAttribute("location"));
				// Registered at once, so every metadata file from every settings file is known to
				// all generators; the filters in generate narrow this per library.
				registry.register(IoUtil.file2url(loc));
				// Files with the same id accumulate, both within and across settings files.
				Set<File> set = id2meta.get(id);
				if (set == null){
					set = new HashSet<>();
					id2meta.put(id, set);
				}
				set.add(loc);
			}
			for(Element elm: XmlUtil.getElements(root, "export-meta")){
				String id = elm.getAttribute("id");
				File loc  = new File(folder, elm.getAttribute("location"));
				ExportedObjectsMetadataXmlParser.updateRegistry(exportMetaRegistry, IoUtil.file2url(loc));
				Set<File> set = id2exportMeta.get(id);
				if (set == null){
					set = new HashSet<>();
					id2exportMeta.put(id, set);
				}
				set.add(loc);
			}			
			for(Element elm: XmlUtil.getElements(root, "rest-meta")){
				String id = elm.getAttribute("id");
				File loc  = new File(folder, elm.getAttribute("location"));
				restRegistry.register(IoUtil.file2url(loc));
				Set<File> set = id2restMeta.get(id);
				if (set == null){
					set = new HashSet<>();
					id2restMeta.put(id, set);
				}
				set.add(loc);
			}
			for(Element elm: XmlUtil.getElements(root, "ui-meta")){
				String id = elm.getAttribute("id");
				File loc  = new File(folder, elm.getAttribute("location"));
				uiRegistry.register(IoUtil.file2url(loc));
				Set<File> set = id2uiMeta.get(id);
				if (set == null){
					set = new HashSet<>();
					id2uiMeta.put(id, set);
				}
				set.add(loc);
			}		
			for(Element elm: XmlUtil.getElements(root, "lib")){
				String id = elm.getAttribute("id");
				// A repeated library id replaces the earlier entry.
				id2lib.put(id, new LibFile(folder, new File(folder,elm.getAttribute("location"))));
				// Each requires element adds a required library id; getDeps follows these
				// transitively.
				for(Element requiresElm: XmlUtil.getElements(elm,"requires")){
					Set<String> set = lib2libs.get(id);
					if (set == null){
						set = new HashSet<>();
						lib2libs.put(id, set);
					}
					set.add(requiresElm.getAttribute("lib"));
				}
			}
			for(Element elm: XmlUtil.getElements(root, "generator")){
				String className = elm.getAttribute("class");
				List<GenSource> list = gen2source.get(className);
				if (list == null){
					list = new ArrayList<>();
					gen2source.put(className, list);
				}
				// Example: a source element with lib core and meta types ties library core to the
				// metadata files whose id is types.
				for(Element sourceElm: XmlUtil.getElements(elm,"source"))
					list.add(new GenSource(sourceElm.getAttribute("lib"),sourceElm.getAttribute("meta")));
			}			
		}
		private final MetaRegistry registry = new MetaRegistry();		
		private final ExportMetaRegistry exportMetaRegistry = new ExportMetaRegistry();		
		private final RestMetaRegistry restRegistry = new RestMetaRegistry();
		private final UiMetaRegistry uiRegistry = new UiMetaRegistry();
		private final Map<String, Set<File>> id2meta = new HashMap<>();
		private final Map<String, Set<File>> id2exportMeta = new HashMap<>();
		private final Map<String, Set<File>> id2restMeta = new HashMap<>();
		private final Map<String, Set<File>> id2uiMeta = new HashMap<>();
		private final Map<String, LibFile> id2lib = new HashMap<>();
		final Map<String, Set<String>> lib2libs = new HashMap<>();
		private final Map<String, List<GenSource>> gen2source = new HashMap<>();		
		MetaRegistry getRegistry() {
			return registry;
		}		
		ExportMetaRegistry getExportMetaRegistry() {
			return exportMetaRegistry;
		}
		RestMetaRegistry getRestMetaRegistry() {
			return restRegistry;
		}
		UiMetaRegistry getUiMetaRegistry() {
			return uiRegistry;
		}
		/**
		 * Orders the list so that a library comes after every library it requires, directly or
		 * transitively. Example: if A requires B, compare(A,B) returns 1 and B is moved ahead of
		 * A.
		 */
		void sortLibs(List<Entry<String,LibFile>> resultList){
			sort(resultList, new Comparator<Entry<String,LibFile>>(){
				@Override
				public int compare(Entry<String,LibFile> libE1, Entry<String,LibFile> libE2) {
					String lib1 = libE1.getKey();
					String lib2 = libE2.getKey();
					Set<String> set = getDeps(lib1);
					if (set != null && set.contains(lib2))
						return 1;
					set =  getDeps(lib2);
					if (set != null && set.contains(lib1))
						return -1;
					// Unrelated libraries compare equal and are not swapped with each other.
					return 0;
				}

				private Set<String> getDeps(String lib) {
					Set<String> deps = new HashSet<>();
					Set<String> explicit = lib2libs.get(lib);
					if (explicit != null){
						deps.addAll(explicit);
						for(String dep: explicit)
							deps.addAll(getDeps(dep));
					}
					return deps;
				}});
		}
		/**
		 * Returns, once each, every library id named by this generator's sources, paired with its
		 * file; an unknown id fails the build. A generator without sources yields an empty set.
		 */
		Collection<Entry<String, LibFile>> getLibs(String generator) throws Exception {
			List<GenSource> sources = gen2source.get(generator);
			if (sources == null)
				return Collections.emptySet();
			Map<String, LibFile> result = new HashMap<>();
			for(GenSource source: sources){
				if (result.containsKey(source.lib))
					continue;
				LibFile file = id2lib.get(source.lib);
				if (file == null)
					throw new Exception("no library found for ID "+source.lib);
				result.put(source.lib, file);
			}
			return result.entrySet();
		}
		/**
		 * For each position i, it rescans the later elements and swaps in the first one that must
		 * come before the current element, repeating until no later element does.
		 */
		private <T> void sort(List<T> list, Comparator<T> comparator) {
			for(int i = 0; i < list.size()-1; i++){
				boolean changed = true;
				while (changed){
					changed = false;
					for(int j = i+1; j < list.size(); j++)
						if (comparator.compare(list.get(i), list.get(j)) > 0){
							T holder = list.get(j);
							list.set(j, list.get(i));
							list.set(i,holder);
							changed = true;
							break;
						}
				}
			}
		}
		/**
		 * Collects metadata files for the sources matching this library, looking the meta id up in
		 * the plain, export, REST and UI maps in that order; the first map that has the id wins.
		 * Example: an id present in both the plain and REST maps yields only its plain files.
		 */
		Set<File> getMeta(String generator, String lib) throws Exception {
			List<GenSource> sources = gen2source.get(generator);
			if (sources == null)
				return Collections.emptySet();
			Set<File> result = new HashSet<>();
			for(GenSource source: sources){
				if (lib.equals(source.lib) ){
					Set<File> set = id2meta.get(source.meta);
					if (set == null)
						set = id2exportMeta.get(source.meta);
					if (set == null)
						set = id2restMeta.get(source.meta);
					if (set == null)
						set = id2uiMeta.get(source.meta);
					if (set == null)
						throw new Exception("no meta found for ID "+source.meta);
					result.addAll(set);
				}
			}
			return result;
		}
	}
	/**
	 * One source element: a library id and a metadata id.
	 */
	static final class GenSource {
		final String lib;
		final String meta;
		GenSource(String libId, String metaId){
			this.lib = libId;
			this.meta = metaId;
		}
	}
	/**
	 * A library's output file, paired with the folder of the settings file that declared it.
	 */
	static final class LibFile {
		final File plugin;
		final File file;
		LibFile(File plugin, File file){
			this.plugin = plugin;
			this.file = file;
		}
	}
}
