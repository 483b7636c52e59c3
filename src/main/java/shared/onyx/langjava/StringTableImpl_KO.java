/*
 * Fills the shared static text fields of StringTable with Korean strings when an instance is
 * constructed. The object keeps no state of its own, so constructing it only serves to run the
 * assignments. Because the fields are static, the values apply to every reader of StringTable
 * until another table constructor overwrites them, and whichever table was constructed last
 * decides the language. Any StringTable field this constructor does not assign keeps the value it
 * had before.
 */
package shared.onyx.langjava;

public class StringTableImpl_KO
{
   /**
    * Has to run before code reads StringTable if Korean text is wanted. Running it again reassigns
    * the same literals, so repeated construction has no further effect.
    */
   public StringTableImpl_KO()
   {
      // Korean

      StringTable.superDuper		= "슈퍼 괜찮아요!";
      // Differs from superDuper only by the trailing " (1)" suffix.
      StringTable.superDuperAlt		= "슈퍼 괜찮아요! (1)";
      
      /** property */
      StringTable.property		= "재산";

      /** not found */
      StringTable.notFound		= "찾을 수 없습니다";

      /**  not an integer */
      StringTable.notInteger		= "정수는 아니다";

      /**  not a number */
      StringTable.notNumber		= "숫자가 아니다! (잘못된 소수 구분?)";

      /** details hint */
      StringTable.detailsHint		= "자세한 내용은 [보도]";

      /** "Start" */
      StringTable.start			= "시작하기";
      StringTable.end			= "끝";

      /** start tour information */
      StringTable.startTourInfo		= ", 관광 안내를 시작합니다";

      /** canceled by user */
      StringTable.canceledByUser	= "사용자에 의해 취소";

      /** ascending */
      StringTable.ascending		= "오름차순";

      /**  descending */
      StringTable.descending		= "내림차순";

      /** sort by ... */
      StringTable.sortByName		= "이름으로";
      StringTable.sortByDate		= "날짜";

      /** difficulty level names */
      StringTable.anyDifficulty		= "모두 같은";
      StringTable.easy			= "쉽게";
      StringTable.medium		= "중";
      StringTable.hard			= "어려운";

      /** desired distance */
      StringTable.distance5km		= "5km";
      StringTable.distance20km		= "20km";
      StringTable.distance50km		= "50km";
      StringTable.distance100km		= "100km";

      /** desired duration */
      StringTable.durationUpTo1h	= "상반기";
      StringTable.durationUpTo2h	= "이 2h합니다";
      StringTable.durationUpTo4h	= "4h를합니다";
      StringTable.moreThan4Hours	= "4 시간 이상";

      /** current position */
      StringTable.currentMapPosition	= "현재지도 위치";
      StringTable.currentGpsPosition	= "현재 GPS 위치";

      /** Tour/place name */
      StringTable.tourName		= "투어 이름";
      StringTable.placeName		= "지명";

      StringTable.nameLabel		= "이름";
      StringTable.distanceLabel		= "제거";
      StringTable.difficultyLabel	= "어려움";
      StringTable.altitudeLabel		= "고도";
      StringTable.recreationalValueLabel= "체험 값";

      /*********************
          ERROR MESSAGES
       *********************/

      StringTable.errorOpenFile	= "0021 파일을 열 수 없습니다! '@'";
      StringTable.errorFileNotFound	= "0049 파일을 찾을 수 없습니다 : '@'!";
      // The embedded \n splits this message into two lines wherever the display honors newlines.
      StringTable.errorRenameDirectory	= "0051 이름 바꾸기 디렉토리는 '@'실패!\n디렉터리를 찾을 수 없습니다!";

      StringTable.errorTrackInvalidType = "0085 트랙 :: 검사 유형 (@) 잘못된 유형!";

      // Holds two '@' markers, the first after "NR =" and the second after the final colon. Unlike
      // the Russian string, the number 0086 sits in the middle of the text rather than at the
      // start.
      StringTable.errorTrackPointOutOfRange	= "범위, 최대 중 0086 getTrackPoint (NR = @) 인수 : @";

      StringTable.errorSaveTrackPreview 	= "0088 트랙을 저장, 미리보기와 다운로드 무슨 일이 허용되지 않습니다!";

      // The number 0089 sits mid-sentence here, whereas the Russian string starts with it.
      StringTable.errorIllegalStartToken 	= "시작 섹션에서 0089 잘못된 토큰 '@'";
      // Keeps the method name Track.sectiontype2str as literal text, the same as in the Russian
      // table.
      StringTable.errorSectionTypeToString	= "0090 Track.sectiontype2str (@)";

      StringTable.errorAutosaveFailed	= "0091 자동 저장 실패!";

      StringTable.errorTrackPointNull		= "0101 트랙 포인트 - STR == 널 (null)";
      StringTable.errorTrackPointNoPart	= "0102 트랙 포인트 ( '@') 어떠한 부분도 찾을 수 없습니다!";
      StringTable.errorTrackPointDimensions= "0103 트랙 포인트 - 치수 2-4 벡터가 아닌 '@'!";

      StringTable.errorInvalidTrackPointBinary	= "0126 잘못된 트랙 포인트! (이진)";
      StringTable.errorInvalidTrackPointString	= "0127 잘못된 트랙 포인트! (문자열)";

      /** waypoints, endpoints, POIs
       */
      StringTable.waypoint		= "웨이 포인트";
      StringTable.endpoint		= "엔드 포인트";
      StringTable.navigationPoint	= "탐색 점";

      StringTable.webcam		= "카메라";

      StringTable.peak			= "상단";
      StringTable.hut			= "오두막";

      StringTable.capital		= "자본";
      StringTable.city			= "도시";
      // Uses the same word as city, so the city and town categories display identically in Korean.
      StringTable.town			= "도시";
      StringTable.village		= "마을";

      StringTable.parkingLot		= "주차장";
      StringTable.restaurant		= "레스토랑";
      StringTable.gasStation		= "주유소";
      StringTable.fastFood		= "패스트 푸드";
      StringTable.coffeeShop		= "커피 숍";
      StringTable.hospital		= "병원";
      StringTable.pub			= "선술집";
      StringTable.busStation	= "버스 정류장";
      StringTable.wc 			= "WC";
      StringTable.atm			= "ATM";
      StringTable.bar			= "바";
      StringTable.theater		= "극장";
      StringTable.cinema		= "영화";
      StringTable.nightclub		= "나이트 클럽";
      StringTable.beerGarden		= "비어 가든";
      StringTable.iceCreamParlour	= "아이스크림 팔러";
      StringTable.cab			= "택시";

      /** sports names */
      StringTable.hiking		= "하이킹";
      StringTable.mountainBiking	= "산악 자전거";
      StringTable.cycling		= "사이클링";
      StringTable.skiTouring		= "스키 투어";
      StringTable.nordicWalking		= "노르딕 워킹";
      StringTable.horseRiding		= "승마";
      StringTable.sledging		= "터보건";
      StringTable.snowshoe		= "스노";
      StringTable.snowboard		= "스노우 보드";
      StringTable.climbing		= "암벽 등반";
      StringTable.viaFerrata		= "등산";
      StringTable.running		= "달리기";
   }
}
