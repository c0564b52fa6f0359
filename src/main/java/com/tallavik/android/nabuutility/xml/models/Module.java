/*
 * Holds the description of one downloadable module as it appears in update XML. Every element is
 * optional and every field starts as an empty string. Product and FirmwareUpdateResponse hold
 * Module objects in their module lists.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;

public class Module {

	/**
	 * The empty-string default means an element missing from the XML reads back as "" rather than
	 * null. So callers can call string methods without null checks.
	 */
	@Element(required = false)
	public String DownloadURL = "";
	
	@Element(required = false)
	public String Name = "";
	
	@Element(required = false)
	public String Version = "";
	
	/**
	 * Flag-like values are kept as raw text with no boolean conversion, so callers must compare
	 * the strings themselves.
	 */
	@Element(required = false)
	public String AdminPrivilegeRequired = "";
	
	@Element(required = false)
	public String RebootRequired = "";
	
	@Element(required = false)
	public String PostProcessRequired = "";
	
	@Element(required = false)
	public String FileName = "";
	
	@Element(required = false)
	public String OriginalFileName = "";
	
	/**
	 * Size is stored as text, and any numeric use needs parsing by the caller. A parse will fail
	 * on the "" default.
	 */
	@Element(required = false)
	public String FileSize = "";
	
	/**
	 * The checksum and ChecksumAlgorithm are separate raw strings, and nothing here checks that
	 * they match a file.
	 */
	@Element(required = false)
	public String Checksum = "";
	
	@Element(required = false)
	public String ModuleID = "";
	
	@Element(required = false)
	public String VersionValue = "";
	
	@Element(required = false)
	public String ModuleType = "";
	
	@Element(required = false)
	public String ModuleCategory = "";
	
	@Element(required = false)
	public String DeploymentAgent = "";
	
	@Element(required = false)
	public String OSName = "";
	
	@Element(required = false)
	public String Locale = "";
	
	@Element(required = false)
	public String ChecksumAlgorithm = "";
	
	@Element(required = false)
	public String DisplayName = "";
	
	@Element(required = false)
	public String HideUpdateManager = "";
	
	@Element(required = false)
	public String InstallerType = "";
	
	@Element(required = false)
	public String InstallerArguments = "";
	
	@Element(required = false)
	public String SKU = "";
	
	/**
	 * Kept as one string and not split into entries here.
	 */
	@Element(required = false)
	public String VID_PID_List = "";
	
	@Element(required = false)
	public String PackageVersion = "";
	
	@Element(required = false)
	public String ReleaseNotes = "";
	
	@Element(required = false)
	public String LocalizedReleaseNotes = "";
	
	@Element(required = false)
	public String Description = "";
	
	@Element(required = false)
	public String LocalizedDescription = "";
	
	@Element(required = false)
	public String CompressedType = "";
	
	@Element(required = false)
	public String CompressedLaunchApp = "";
	
	@Element(required = false)
	public String CompressedExtractPath = "";
	
	@Element(required = false)
	public String CompressedLaunchAppArguments = "";
	
	@Element(required = false)
	public String InstallationPriority = "";
	
	@Element(required = false)
	public String InstallerRebootExitCode = "";
	
	@Element(required = false)
	public String InstallationFlag = "";
	
	@Element(required = false)
	public String ModuleReleaseState = "";
		
	/**
	 * Prints every field in declaration order. Product.toString relies on this when it prints its
	 * module list.
	 */
	@Override
	public String toString() {
		return "Module [DownloadURL=" + DownloadURL + ", Name=" + Name + ", Version=" + Version
				+ ", AdminPrivilegeRequired=" + AdminPrivilegeRequired + ", RebootRequired=" + RebootRequired
				+ ", PostProcessRequired=" + PostProcessRequired + ", FileName=" + FileName + ", OriginalFileName="
				+ OriginalFileName + ", FileSize=" + FileSize + ", Checksum=" + Checksum + ", ModuleID=" + ModuleID
				+ ", VersionValue=" + VersionValue + ", ModuleType=" + ModuleType + ", ModuleCategory=" + ModuleCategory
				+ ", DeploymentAgent=" + DeploymentAgent + ", OSName=" + OSName + ", Locale=" + Locale
				+ ", ChecksumAlgorithm=" + ChecksumAlgorithm + ", DisplayName=" + DisplayName + ", HideUpdateManager="
				+ HideUpdateManager + ", InstallerType=" + InstallerType + ", InstallerArguments=" + InstallerArguments
				+ ", SKU=" + SKU + ", VID_PID_List=" + VID_PID_List + ", PackageVersion=" + PackageVersion
				+ ", ReleaseNotes=" + ReleaseNotes + ", LocalizedReleaseNotes=" + LocalizedReleaseNotes
				+ ", Description=" + Description + ", LocalizedDescription=" + LocalizedDescription
				+ ", CompressedType=" + CompressedType + ", CompressedLaunchApp=" + CompressedLaunchApp
				+ ", CompressedExtractPath=" + CompressedExtractPath + ", CompressedLaunchAppArguments="
				+ CompressedLaunchAppArguments + ", InstallationPriority=" + InstallationPriority
				+ ", InstallerRebootExitCode=" + InstallerRebootExitCode + ", InstallationFlag=" + InstallationFlag
				+ ", ModuleReleaseState=" + ModuleReleaseState + "]";
	}

	
}
